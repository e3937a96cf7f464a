/*
 * Loads transactions page by page from the repository and turns them into an ordered list of
 * adapter items, which it publishes through state. init, swipe-to-refresh and loadMore all go
 * through loadData. loadData cancels any running request and shows a loading state or a progress
 * row. It then collects the repository flow and adds date headers, transactions and dividers to
 * transactionsItems. That map is a LinkedHashMap, so insertion order is display order, and
 * re-adding a key replaces its value in its first position.
 */
package com.ralroto.ralroto.transactions.transactions

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralroto.ralroto.Event
import com.ralroto.ralroto.core.adapter.SPACE_16_DIVIDER
import com.ralroto.ralroto.core.adapter.SPACE_8_DIVIDER
import com.ralroto.ralroto.core.adapter.items.ProgressItem
import com.ralroto.ralroto.data.model.ResultWrapper
import com.ralroto.ralroto.extensions.failure
import com.ralroto.ralroto.extensions.loading
import com.ralroto.ralroto.extensions.success
import com.ralroto.ralroto.main.adapter.items.DividerItem
import com.ralroto.ralroto.transactions.TransactionsRepository
import com.ralroto.ralroto.transactions.TransactionsRepository.Companion.START_PAGE
import com.ralroto.ralroto.transactions.data.Transaction
import com.ralroto.ralroto.transactions.mapToLatestItem
import com.ralroto.ralroto.transactions.transactions.adapter.TransactionDateItem
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class TransactionsViewModel(
    internal val transactionsRepository: TransactionsRepository
) : ViewModel() {

    companion object {
        private const val DATE_FORMAT = "d MMM"
        private const val DATE_KEY_FORMAT = "d MMM yyyy"
    }

    val state: LiveData<ResultWrapper<List<Any>, Throwable>> get() = _state
    val navigateTo: LiveData<Event<String>> get() = _navigateTo

    /**
     * The current load; loadMore reads it so that a new page starts only when no request is
     * running.
     */
    private var apiJob: Job? = null
    private var cardId: String? = null
    /**
     * Set once a response has no next link, and cleared only by a first-page load.
     */
    internal var isLastPage: Boolean = false
    internal val _state = MutableLiveData<ResultWrapper<List<Any>, Throwable>>()
    private val _navigateTo = MutableLiveData<Event<String>>()
    private var page: Int = START_PAGE
    /**
     * Keys are the progress row's class name, day keys with their top and bottom suffixes, and
     * transaction ids with and without a div suffix.
     */
    internal val transactionsItems = mutableMapOf<String, Any>()

    fun init(cardId: String? = null) {
        this.cardId = cardId
        loadData()
    }

    fun onSwipeToRefresh() {
        loadData(isSwipeToRefresh = true)
    }

    fun loadMore() {
        // page is raised before the request, so a request for page N is followed by one for N+1.
        if (!isLastPage && (apiJob == null || apiJob?.isActive == false)) {
            page++
            loadData(page)
        }
    }

    fun onTransactionClick(id: String) {
        _navigateTo.postValue(Event(id))
    }

    private fun loadData(page: Int = START_PAGE, isSwipeToRefresh: Boolean = false) {
        // This runs before the old job is cancelled, so a refresh resets page and isLastPage even
        // while a later page is still loading.
        clearLocalDataIfNeed(page)
        apiJob?.cancel()
        apiJob = viewModelScope.launch {
            showLoading(page, isSwipeToRefresh)
            transactionsRepository.getTransactions(page, cardId)
                .catch { e ->
                    // The failed page is asked for again on the next loadMore.
                    if (page > START_PAGE) this@TransactionsViewModel.page = page - 1
                    _state.failure(e)
                    e.printStackTrace()
                }.collect { response ->
                    val transactions = response.results ?: emptyList()
                    // The map is cleared only when the first page arrives, so a swipe refresh
                    // keeps the old list on screen until then.
                    if (page == START_PAGE) {
                        transactionsItems.clear()
                    }
                    // The progress row was added last, so it must be removed before the new items
                    // are appended after it.
                    deleteProgressItem()
                    // A date header precedes the first transaction of each day
                    transactions.forEachIndexed { index, transaction ->
                        if (index == 0) {
                            addDateItem(transactionsItems, transaction)
                        } else {
                            // This compares only neighbours within this page, so each page's first
                            // item always adds a header. If that day's key already exists, the
                            // header is rewritten in place rather than duplicated.
                            if (transaction.getFormattedDate(DATE_KEY_FORMAT) != transactions[index - 1].getFormattedDate(
                                    DATE_KEY_FORMAT
                                )
                            ) {
                                addDateItem(transactionsItems, transaction)
                            }
                        }
                        addTransactionItem(transactionsItems, transaction)
                    }
                    if (response.next.isNullOrEmpty()) {
                        isLastPage = true
                    }
                    _state.success(transactionsItems.values.toList())
                }
        }
    }

    internal fun deleteProgressItem() {
        transactionsItems.remove(ProgressItem::class.java.simpleName)
    }

    internal fun showLoading(page: Int, isSwipeToRefresh: Boolean = false) {
        // A first page without a swipe posts a loading state. A swipe on the first page posts
        // nothing. Any later page appends a progress row and reposts the list.
        if (!isSwipeToRefresh && page.isFirstPage()) {
            _state.loading()
        } else if (!page.isFirstPage()) {
            transactionsItems[ProgressItem::class.java.simpleName] = ProgressItem()
            _state.success(transactionsItems.values.toList())
        }
    }

    private fun clearLocalDataIfNeed(page: Int) {
        if (page.isFirstPage()) {
            this.isLastPage = false
            this.page = page
        }
    }

    internal fun addDateItem(
        items: MutableMap<String, Any>,
        transaction: Transaction
    ) {
        val transactionDate = transaction.getFormattedDate(DATE_FORMAT)
        // The keys carry the year, so the same day of two years keeps a header each.
        val dateKey = transaction.getFormattedDate(DATE_KEY_FORMAT)
        // For a day key K, this writes K - top, K and K - bottom in that order around the header.
        items["${dateKey} - top"] =
            DividerItem("${dateKey} - top", SPACE_16_DIVIDER)
        items[dateKey] =
            TransactionDateItem(transactionDate)
        items["${dateKey} - bottom"] =
            DividerItem("${dateKey} - bottom", SPACE_16_DIVIDER)
    }

    internal fun addTransactionItem(
        items: MutableMap<String, Any>,
        transaction: Transaction
    ) {
        val transactionId = transaction.id
        // A repeated transaction id replaces the earlier item and keeps its position.
        items[transactionId] = transaction.mapToLatestItem()
        items["$transactionId - div"] =
            DividerItem("$transactionId - div", SPACE_8_DIVIDER)
    }

    private fun Int.isFirstPage(): Boolean = this == START_PAGE
}
