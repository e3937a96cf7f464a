/*
 * Collects the repository's latest-transactions flow and maps each emitted list into latest items
 * stored in _latestTransactions. On both success and failure, the LATEST_TRANSACTIONS loading flag
 * is cleared and then updateItems runs.
 */
package com.ralroto.ralroto.main

import com.ralroto.ralroto.transactions.mapToLatestItem
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

// tag::method[]
internal suspend fun MainViewModel.loadLatestTransactionsFlow(isSwipeToRefresh: Boolean) {
    transactionsRepository.getLatestTransactions()
        .catch {
            changeLoadingStatus(MainViewModel.ItemId.LATEST_TRANSACTIONS.name, false, it)
            // Items are rebuilt on failure too, with the same isSwipeToRefresh flag as on success.
            updateItems(isSwipeToRefresh)
            it.printStackTrace()
        }
        .collect { transactions ->
            changeLoadingStatus(MainViewModel.ItemId.LATEST_TRANSACTIONS.name, false)
            _latestTransactions.value = transactions.map { it.mapToLatestItem() }
            updateItems(isSwipeToRefresh)
        }
}
// end::method[]
