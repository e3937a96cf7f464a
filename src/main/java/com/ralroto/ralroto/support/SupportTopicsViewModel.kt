/*
 * Builds the rows of the support topic sheet from locally stored topics and handles a topic
 * choice. The first init call starts collecting the repository's topics flow in viewModelScope.
 * Each emission is rebuilt into a title, a spacer, and a topic row plus a line divider for each
 * topic, and the row whose id equals topicId is marked selected. A choice posts a navigate-back
 * event and saves the topic in the repository from a coroutine.
 */
package com.ralroto.ralroto.support

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralroto.ralroto.Event
import com.ralroto.ralroto.R
import com.ralroto.ralroto.cards.choose_card.adapter.items.TitleDialogItem
import com.ralroto.ralroto.core.StringsProvider
import com.ralroto.ralroto.core.adapter.DIVIDER_LINE
import com.ralroto.ralroto.core.adapter.SPACE_24_DIVIDER
import com.ralroto.ralroto.main.adapter.items.DividerItem
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class SupportTopicsViewModel(
    private val strings: StringsProvider,
    private val supportRepository: SupportRepository
) : ViewModel() {

    private val _items = MutableLiveData<List<Any>>()
    val items: LiveData<List<Any>> = _items

    private val _navigateBackEvent = MutableLiveData<Event<SupportTopicItem>>()
    val navigateBackEvent: LiveData<Event<SupportTopicItem>> = _navigateBackEvent

    /**
     * Keeps init to a single flow collection for the life of this view model.
     */
    private var isInitialized = false

    fun init(topicId: String?) {
        if (!isInitialized) {
            isInitialized = true
            observeUpdateTopics(topicId)
        }
    }

    fun onItemSelected(item: SupportTopicItem) {
        // The event is set at once, while the repository save runs later in a coroutine.
        _navigateBackEvent.value = Event(item)
        viewModelScope.launch {
            supportRepository.setSelectedTopic(
                SupportTopic(
                    id = item.id,
                    title = item.name
                )
            )
        }
    }

    private fun observeUpdateTopics(topicId: String?) {
        // A null emission publishes null items, which the fragment skips.
        supportRepository.getLocalSupportTopics().onEach { topics ->
            _items.value = topics?.let { createItems(it, topicId) }
        }.launchIn(viewModelScope)
    }

    private fun createItems(
        topics: List<SupportTopic>,
        topicId: String?
    ): MutableList<Any> {
        // For example, two topics give six rows: title, spacer, topic, line, topic, line.
        val resultItems = mutableListOf<Any>()

        resultItems.add(TitleDialogItem(strings.getString(R.string.subject)))

        resultItems.add(DividerItem(strings.getString(R.string.subject), SPACE_24_DIVIDER))

        topics.forEach { topic ->
            resultItems.add(
                SupportTopicItem(
                    id = topic.id,
                    name = topic.title,
                    isSelected = topic.id == topicId
                )
            )
            // A line divider follows every topic, including the last one, keyed by that topic's
            // id.
            resultItems.add(DividerItem(topic.id, DIVIDER_LINE))
        }

        return resultItems
    }
}
