/*
 * Loads stories from the repository and exposes the page, the current index, one-shot actions and
 * error events as LiveData for the stories screen. setStoryId should come before loadStories so
 * that the start index can be found. onStepChanged then tracks the index and reports viewed
 * stories. Gestures and button taps turn the current story's description or link into an Action.
 * sentStoriesId is shared by loading and marking, so each id is reported at most once.
 */
package com.ralroto.ralroto.stories

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralroto.ralroto.Event
import com.ralroto.ralroto.core.StringsProvider
import com.ralroto.ralroto.data.error.toDmException
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import timber.log.Timber

class StoriesViewModel(
    private val storiesRepository: StoriesRepository,
    private val stringsProvider: StringsProvider
) : ViewModel() {

    sealed class Action {
        object Next : Action()
        object Previous : Action()
        object Close : Action()
        object Continue : Action()
        data class OpenBottomSheet(val description: String) : Action()
        data class OpenWebView(val link: String) : Action()
    }

    /**
     * Matched against story ids in loadStories; a null or unmatched id starts at index 0.
     */
    private var startStoryId: String? = null

    private val _storyPage = MutableLiveData<StoryPageItem>()
    val storyPage: LiveData<StoryPageItem> = _storyPage

    private val _action = MutableLiveData<Action>()
    val action: LiveData<Action> = _action

    private val _currentIndex = MutableLiveData<Int>()
    val currentIndex: LiveData<Int> = _currentIndex

    private val _error = MutableLiveData<Event<String>>()
    val error: LiveData<Event<String>> = _error

    /**
     * Filled with stories already read on load and with ids reported here; markStoryViewed skips
     * any id already present.
     */
    private val sentStoriesId = mutableSetOf<String>()

    fun setStoryId(storyId: String?) {
        startStoryId = storyId
    }

    fun nextStory() {
        _action.value = Action.Next
    }

    fun previousStory() {
        _action.value = Action.Previous
    }

    fun swipeFromBottom() {
        // With no index yet, -1 makes getOrNull return null, which leads to Continue.
        val index = currentIndex.value ?: -1
        val item = storyPage.value?.stories?.getOrNull(index)

        val action = if (!item?.description.isNullOrEmpty()) {
            Action.OpenBottomSheet(item!!.description!!)
        } else {
            Action.Continue
        }

        _action.value = action
    }

    /**
     * An index past the end, such as 5 for five stories, finds no item, so the last story is
     * marked and the viewer closes.
     */
    fun onStepChanged(index: Int) {
        _currentIndex.value = index
        val item = storyPage.value?.stories?.getOrNull(index)

        if (item != null) {
            markStoryViewed(item.id)
        } else {
            markAsShowed()
        }
    }

    fun finishStoriesProgress() {
        _action.value = Action.Close
    }

    fun onActionClick() {
        val item = storyPage.value?.stories?.getOrNull(currentIndex.value ?: -1)

        val action = when {
            // Description wins over link, so a story with both opens the bottom sheet.
            !item?.description.isNullOrEmpty() -> Action.OpenBottomSheet(item!!.description!!)
            !item?.link.isNullOrEmpty() -> Action.OpenWebView(item!!.link!!)
            else -> Action.Continue
        }

        _action.value = action
    }

    fun loadStories() {
        viewModelScope.launch {
            storiesRepository.getStories()
                .catch { e ->
                    e.printStackTrace()
                    // An error is posted only when a localized message exists.
                    e.toDmException().getLocalizedMessage(stringsProvider)?.let { message ->
                        _error.postValue(Event(message))
                    }
                }
                .collect { storyList ->
                    var startIndex: Int? = null

                    // If several stories match startStoryId, the last matching index is kept.
                    val newList = storyList.mapIndexed { index, story ->
                        if (story.id == startStoryId) {
                            startIndex = index
                        }

                        if (story.read == true) {
                            sentStoriesId.add(story.id)
                        }

                        story.mapToStoryItem(stringsProvider)
                    }

                    // Each emission replaces the page and resets the index to the start.
                    _storyPage.value = StoryPageItem(newList, startIndex ?: 0)
                    _currentIndex.value = startIndex ?: 0
                }
        }
    }

    private fun markAsShowed() {
        // An empty list marks nothing and only closes.
        val showedId = storyPage.value?.stories?.lastOrNull()?.id

        if (showedId != null) {
            markStoryViewed(showedId)
        }

        _action.value = Action.Close
    }

    private fun markStoryViewed(id: String) {
        // each story is reported as viewed only once
        if (sentStoriesId.add(id)) {
            // The id is added to the set before the request runs, so a failed request is not sent
            // again.
            viewModelScope.launch {
                storiesRepository.markStoryViewed(id)
                    .catch { e -> e.printStackTrace() }
                    .collect {
                        Timber.d("mark story viewed")
                    }
            }
        }
    }
}
