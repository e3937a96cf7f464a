/*
 * Holds the favorite transactions list as loading, success or failure state, and emits one-shot
 * events carrying a clicked transaction id. Construction starts a load and subscribes to the
 * repository's change channel. A swipe or a change notification reloads without the loading state,
 * and each load cancels the one before it.
 */
package com.ralroto.ralroto.transactions.favorite

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralroto.ralroto.Event
import com.ralroto.ralroto.data.model.ResultWrapper
import com.ralroto.ralroto.extensions.failure
import com.ralroto.ralroto.extensions.loading
import com.ralroto.ralroto.extensions.success
import com.ralroto.ralroto.transactions.TransactionsRepository
import com.ralroto.ralroto.transactions.mapToFavoriteItem
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class FavoriteTransactionsViewModel(private val transactionsRepository: TransactionsRepository) :
    ViewModel() {
    /**
     * Keeps the load in flight so the next load can cancel it first.
     */
    private var apiJob: Job? = null
    private val _state = MutableLiveData<ResultWrapper<List<Any>, Throwable>>()
    private val _navigateTo = MutableLiveData<Event<String>>()

    val state: LiveData<ResultWrapper<List<Any>, Throwable>> = _state
    val navigateTo: LiveData<Event<String>> = _navigateTo

    init {
        loadData()
        observeUpdateFavoriteTransaction()
    }

    fun onSwipeToRefresh() {
        loadData(true)
    }

    fun onTransactionClick(id: String) {
        _navigateTo.postValue(Event(id))
    }

    private fun loadData(isSwipeToRefresh: Boolean = false) {
        // Cancelling first stops an older request from posting its result over a newer one.
        apiJob?.cancel()
        apiJob = viewModelScope.launch {
            // Refreshes skip the loading state, so the previous result stays in state until the
            // new one arrives.
            if (!isSwipeToRefresh) _state.loading()

            transactionsRepository
                .getFavoriteTransactions()
                .catch { e ->
                    _state.failure(e)
                    e.printStackTrace()
                }
                .collect {
                    // Each emitted list replaces the state with its items mapped to favorite
                    // items.
                    _state.success(
                        it.map { transactionDto ->
                            transactionDto.mapToFavoriteItem()
                        }
                    )
                }

        }
    }

    // Reloads the list whenever a favorite transaction is changed.
    private fun observeUpdateFavoriteTransaction() {
        transactionsRepository
            .channelChangeFavoriteTransaction
            .asFlow()
            .onEach {
                // Each change signal starts a quiet reload, which also cancels any load still
                // running.
                loadData(true)
            }.launchIn(viewModelScope)
    }
}
