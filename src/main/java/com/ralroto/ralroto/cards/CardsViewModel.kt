/*
 * Loads the sender cards from the repository into a LiveData result and sends a one-time
 * navigation event when a card is tapped. Construction starts a load that first shows the loading
 * state. Swipe-to-refresh and updateIfNeed(true) reload without the loading state. Each load
 * cancels the previous one, so only the latest collection writes state.
 */
package com.ralroto.ralroto.cards

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralroto.ralroto.Event
import com.ralroto.ralroto.cards.data.CardKind
import com.ralroto.ralroto.data.model.ResultWrapper
import com.ralroto.ralroto.extensions.failure
import com.ralroto.ralroto.extensions.loading
import com.ralroto.ralroto.extensions.success
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class CardsViewModel(
    internal val cardsRepository: CardsRepository
) : ViewModel() {

    private var apiJob: Job? = null

    private val _navigateTo = MutableLiveData<Event<CardItem>>()
    val navigateTo: LiveData<Event<CardItem>> = _navigateTo

    internal val _state = MutableLiveData<ResultWrapper<List<Any>, Throwable>>()
    val state:LiveData<ResultWrapper<List<Any>, Throwable>> = _state

    init {
        loadData()
    }

    /**
     * Only a literal true triggers a reload; null and false do nothing.
     */
    fun updateIfNeed(isNeed: Boolean?) {
        if (isNeed == true) {
            this.onSwipeToRefresh()
        }
    }

    fun onSwipeToRefresh() {
        loadData(true)
    }

    fun onCardClick(card: CardItem) {
        _navigateTo.postValue(Event(card))
    }

    private fun loadData(isSwipeToRefresh: Boolean = false) {
        // Cancelling the running job keeps an older, slower load from overwriting a newer result.
        apiJob?.cancel()
        apiJob = viewModelScope.launch {
            // On refresh the current state stays in place until the new success or failure
            // arrives.
            if (!isSwipeToRefresh) {
                _state.loading()
            }
            cardsRepository.getCards(CardKind.sender)
                .catch {
                    _state.failure(it)
                    it.printStackTrace()
                }
                .collect {
                    _state.success(it.map { it.mapToItem() })
                }
        }
    }
}
