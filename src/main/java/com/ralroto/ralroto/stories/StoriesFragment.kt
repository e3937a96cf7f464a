/*
 * Shows a set of stories in a pager whose page changes come only from the view model, with a
 * segmented progress view timing each story. The story id is passed to the view model in onCreate;
 * after the progress, pager and observers are set up, onViewCreated asks it to load. Taps, long
 * presses and upward flings on the pager go through a gesture detector and become view model calls
 * or progress pauses. The view model answers through storyPage, currentIndex, action and error,
 * which drive the progress view, the pager, dialogs, links and navigation.
 */
package com.ralroto.ralroto.stories

import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.viewpager2.widget.ViewPager2
import com.ralroto.ralroto.Event
import com.ralroto.ralroto.R
import com.ralroto.ralroto.extensions.browse
import com.ralroto.ralroto.extensions.gone
import com.ralroto.ralroto.extensions.observe
import com.ralroto.ralroto.extensions.showErrorAlert
import com.landazo.delegateadapter.delegate.CompositeDelegateAdapter
import kotlinx.android.synthetic.main.fragment_stories.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class StoriesFragment : Fragment(R.layout.fragment_stories), WebBottomSheetDialog.DialogActionListener {

    companion object {
        /**
         * Upward travel in pixels; the velocity limit is negative because upward movement has
         * negative Y velocity, so a fling from y=900 to y=500 at -1500 px/s passes both checks
         * (400 > 300, -1500 < -1000).
         */
        private const val SWIPE_THRESHOLD = 300
        private const val SWIPE_VELOCITY_THRESHOLD = -1000
        const val KEY_STORIES_NEED_UPDATE = "key_stories_need_update"
        const val REQUEST_STORIES = "request_stories"
    }

    private val viewModel: StoriesViewModel by viewModel()
    private val args: StoriesFragmentArgs by navArgs()

    /**
     * Lazy so the view model is first touched when the pager is set up; the safe calls let the
     * load callbacks arrive without a progress view present.
     */
    private val adapter: CompositeDelegateAdapter by lazy {
        CompositeDelegateAdapter(
            StoryItemDelegateAdapter(
                onActionClick = viewModel::onActionClick,
                onStoryOpen = { vStoryProgress?.pause() },
                onStoryLoaded = { vStoryProgress?.resume() }
            )
        )
    }

    /**
     * Set by onLongPress and cleared by the pager touch listener on ACTION_UP, which also resumes
     * the progress paused by the long press.
     */
    private var longPressed = false

    private val gestureListener = object : GestureDetector.SimpleOnGestureListener() {

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            // Right half goes forward, left half back: with a 1080 px pager a tap at x=700 exceeds
            // 540 and calls nextStory.
            if (e.x > vPager.width / 2) {
                viewModel.nextStory()
            } else {
                viewModel.previousStory()
            }
            return true
        }

        override fun onLongPress(e: MotionEvent?) {
            longPressed = true
            vStoryProgress.pause()
        }

        override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {

            // A positive e1.y - e2.y means the finger moved up, so only fast upward swipes pause
            // the progress and reach swipeFromBottom.
            if (e1.y - e2.y > SWIPE_THRESHOLD && velocityY < SWIPE_VELOCITY_THRESHOLD) {
                vStoryProgress.pause()
                viewModel.swipeFromBottom()
                return true
            }

            return false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Done in onCreate so the id is set before loadStories runs in onViewCreated.
        viewModel.setStoryId(args.storyId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupStoriesProgress()
        setupViewPager()
        setupObservers()

        // Called after setupObservers so the loaded page and index reach the renderers.
        viewModel.loadStories()
    }

    override fun onCloseDialog() {
        vStoryProgress.resume()
    }

    override fun onResume() {
        super.onResume()
        vStoryProgress.resume()
    }


    /**
     * The result is posted on every pause, so the listener is told to update whenever this screen
     * leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        setFragmentResult(REQUEST_STORIES, bundleOf(
            KEY_STORIES_NEED_UPDATE to true
        ))
    }


    private fun setupStoriesProgress() {
        vStoryProgress.onFinishedProgress = {
            viewModel.finishStoriesProgress()
        }

        vStoryProgress.onStepChanged = viewModel::onStepChanged
    }

    private fun setupViewPager() {

        val gestureDetector = GestureDetector(requireContext(), gestureListener)

        vPager.apply {
            orientation = ViewPager2.ORIENTATION_HORIZONTAL
            // Built-in swiping is off; pages change only through renderStory when currentIndex
            // changes.
            isUserInputEnabled = false
            adapter = this@StoriesFragment.adapter
            setPageTransformer(null)
        }

        vPager.setOnTouchListener { _, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_UP && longPressed) {
                longPressed = false
                vStoryProgress.resume()
            }
            gestureDetector.onTouchEvent(motionEvent)
            // Every touch is consumed, so the pager itself receives no touch handling.
            return@setOnTouchListener true
        }
    }

    private fun setupObservers() {
        observe(viewModel.storyPage, ::renderStoryPage)
        observe(viewModel.currentIndex, ::renderStory)
        observe(viewModel.action, ::performAction)
        observe(viewModel.error, ::handleError)
    }

    private fun handleError(event: Event<String>?) {
        // The alert appears only when contentIfNotHandled yields a message, and dismissing it
        // leaves this screen.
        event?.contentIfNotHandled?.let { error ->
            showErrorAlert(error) {
                findNavController().popBackStack()
            }
        }
    }

    private fun performAction(action: StoriesViewModel.Action) {
        when (action) {

            StoriesViewModel.Action.Next -> vStoryProgress.nextStep()

            StoriesViewModel.Action.Previous -> vStoryProgress.previousStep()

            StoriesViewModel.Action.Close -> closeStories()

            StoriesViewModel.Action.Continue -> vStoryProgress.resume()

            is StoriesViewModel.Action.OpenBottomSheet -> openDescription(action.description)

            is StoriesViewModel.Action.OpenWebView -> openLink(action.link)
        }
    }

    private fun renderStoryPage(storyPage: StoryPageItem?) {
        storyPage?.let {
            vProgressBar.gone()
            // The progress view gets the story count and starting segment before the pages are
            // swapped in.
            vStoryProgress.start(storyPage.stories.size, storyPage.startIndex)
            adapter.swapData(storyPage.stories)
        }
    }

    private fun renderStory(index: Int?) {
        // Jumps without animation so the pager stays in step with the progress view.
        index?.let { vPager.setCurrentItem(it, false) }
    }

    private fun closeStories() {
        findNavController().popBackStack()
    }

    private fun openLink(link: String) {
        vStoryProgress.pause()

        // When browse returns false the progress resumes at once; otherwise it stays paused until
        // onResume.
        if (!requireContext().browse(link)) {
            vStoryProgress.resume()
        }
    }

    private fun openDescription(description: String) {
        vStoryProgress.pause()
        // The progress stays paused until the dialog calls onCloseDialog.
        WebBottomSheetDialog.newInstance(description).show(childFragmentManager)
    }
}
