/*
 * Shows a vertical pager of onboarding pages whose list, current item and last-page state come
 * from OnBoardingViewModel through three observers. The selected page index is reported to the
 * view model, and the observed current item sets the title, subtitle, background and text tint.
 * Dragging on the last page reports onViewPagerFinish, while the skip and start buttons complete
 * onboarding and navigate to the login screen. The listeners attached in setupViewPager are
 * detached in onDestroyView.
 */
package com.ralroto.ralroto.onboarding

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.viewpager2.widget.ViewPager2
import com.ralroto.ralroto.R
import com.ralroto.ralroto.extensions.color
import com.ralroto.ralroto.extensions.observe
import com.ralroto.ralroto.extensions.tint
import com.landazo.delegateadapter.delegate.CompositeDelegateAdapter
import kotlinx.android.synthetic.main.fragment_onboarding.*
import kotlin.math.abs
import kotlin.math.max

class OnBoardingFragment : Fragment(R.layout.fragment_onboarding) {

    private val viewModel by viewModels<OnBoardingViewModel>()

    /**
     * Kept as a field so it outlives the fragment's view; the single delegate renders every
     * OnBoardingItem.
     */
    private val adapter = CompositeDelegateAdapter(
        OnBoardingDelegateAdapter()
    )

    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        // Set when the user starts dragging while on the last page
        private var lastPageChange = false

        override fun onPageSelected(position: Int) {
            viewModel.onPageChange(position)
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            // Requires both a drag begun on the last page and a scroll position still at the last
            // index, as when pulling past the end; it runs on every such scroll event, so
            // onViewPagerFinish can be called several times within one drag.
            if (lastPageChange && position == adapter.itemCount - 1) {
                viewModel.onViewPagerFinish()
            }
        }

        override fun onPageScrollStateChanged(state: Int) {
            // Recomputed on every state change, so the flag returns to false when the pager
            // settles or goes idle. Example: with 3 items and page 2 showing, starting a drag sets
            // it true, and going idle clears it.
            lastPageChange = vPager.currentItem == adapter.itemCount - 1
                    && state == ViewPager2.SCROLL_STATE_DRAGGING
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        vToolbar.setOnLeftIconClickListener {
            findNavController().popBackStack()
        }
        setupViewPager()
        setupObserver()
        vSkip.setOnClickListener {
            navigateToNextStep(it)
        }
        vBtnStart.setOnClickListener {
            navigateToNextStep(it)
        }
    }

    private fun navigateToNextStep(view: View) {
        viewModel.completeOnBoarding()
        val action = OnBoardingFragmentDirections.actionOnBoardingFragmentToAuthLoginFragment()
        findNavController().navigate(action)
    }

    override fun onDestroyView() {
        // Unregistered before the view goes away, since the callback reads vPager and adapter; the
        // kept adapter lets go of the old tab indicator and pager.
        vPager.unregisterOnPageChangeCallback(pageChangeCallback)
        adapter.unregisterAdapterDataObserver(vTab.adapterDataObserver)
        vPager.adapter = null
        super.onDestroyView()
    }

    private fun setupViewPager() {
        val pager = vPager
        pager.orientation = ViewPager2.ORIENTATION_VERTICAL
        pager.adapter = adapter
        // The indicator is bound after the adapter is set, and its observer is registered on the
        // adapter so later swapData calls reach it.
        vTab.setViewPager(vPager)
        adapter.registerAdapterDataObserver(vTab.adapterDataObserver)
        pager.registerOnPageChangeCallback(pageChangeCallback)
        pager.setPageTransformer(FadeOutTransformation())
    }

    /**
     * with(viewModel) lets onBoardingItems, currentItem and screen resolve as view model members;
     * each render method accepts null values.
     */
    private fun setupObserver() = with(viewModel) {
        observe(onBoardingItems) {
            renderOnBoardings(it)
        }
        observe(currentItem) {
            renderOnBoardingItem(it)
        }
        observe(screen) {
            renderOnBoardingScreen(it)
        }
    }

    private fun renderOnBoardings(items: List<OnBoardingItem>?) {
        // A null list leaves the current pages in place instead of clearing them.
        items?.let { adapter.swapData(it) }
    }

    private fun renderOnBoardingItem(item: OnBoardingItem?) {
        item?.let { onBoardingItem ->
            vTitle.setText(onBoardingItem.title)
            vSubtitle.setText(onBoardingItem.subTitle)

            // A missing background or text colour keeps whatever an earlier item set, so only the
            // title and subtitle are sure to change.
            onBoardingItem.background?.let {
                vContainer.setBackgroundResource(it)
            }

            onBoardingItem.textColor?.let {
                val textColor = requireContext().color(it)
                vTitle.setTextColor(textColor)
                vSubtitle.setTextColor(textColor)
                vImageBackground.tint(textColor)
            }
        }
    }

    private fun renderOnBoardingScreen(screen: OnBoardingViewModel.Screen?) {
        // A null screen falls into else, which shows the pager, tabs and skip button and hides the
        // start button.
        when (screen) {
            OnBoardingViewModel.Screen.LAST_PAGE -> {
                changeViewPagerVisibility(View.GONE)
                vBtnStart.visibility = View.VISIBLE
            }
            else -> {
                changeViewPagerVisibility(View.VISIBLE)
                vBtnStart.visibility = View.GONE
            }
        }
    }

    private fun changeViewPagerVisibility(visibility: Int) {
        vTab.visibility = visibility
        vPager.visibility = visibility
        vSkip.visibility = visibility
    }

    class FadeOutTransformation : ViewPager2.PageTransformer {
        override fun transformPage(
            page: View,
            position: Float
        ) {
            // Fades pages by their distance from centre, with 0.1 as the floor. Position 0 gives
            // alpha 1, 0.5 gives 0.5, and 0.95 gives max(0.1, 0.05) = 0.1. Anything beyond ±1 is
            // also 0.1.
            when {
                position < -1 -> page.alpha = 0.1f
                position <= 1 -> page.alpha = max(0.1f, 1 - abs(position))
                else -> page.alpha = 0.1f
            }
        }
    }
}
