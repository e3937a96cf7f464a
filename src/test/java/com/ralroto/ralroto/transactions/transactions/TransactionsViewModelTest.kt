package com.ralroto.ralroto.transactions.transactions

import android.app.Application
import com.ralroto.ralroto.data.model.ResultWrapper
import com.ralroto.ralroto.transactions.LatestTransactionItem
import com.ralroto.ralroto.transactions.TransactionsRepository
import com.ralroto.ralroto.transactions.data.TransactionResponse
import com.ralroto.ralroto.transactions.fakeApi
import com.ralroto.ralroto.transactions.settle
import com.ralroto.ralroto.transactions.transaction
import com.ralroto.ralroto.transactions.transactions.adapter.TransactionDateItem
import java.text.SimpleDateFormat
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TransactionsViewModelTest {

    private val requestedPages = mutableListOf<Int>()
    private val dates = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH)

    private fun viewModel(pages: Map<Int, TransactionResponse>) = TransactionsViewModel(
        TransactionsRepository(fakeApi { name, args ->
            check(name == "getTransactions")
            val page = args[0] as Int
            requestedPages += page
            pages.getValue(page)
        })
    )

    private fun TransactionsViewModel.rows(): List<Any> =
        state.value?.takeIf { it.state == ResultWrapper.State.SUCCESS }?.data.orEmpty()

    @Test
    fun pagingStopsOnThePageWithoutNext() {
        val viewModel = viewModel(
            mapOf(
                1 to TransactionResponse(2, next = "page=2", results = listOf(transaction("a", dates.parse("2024-05-02 12:00")!!))),
                2 to TransactionResponse(2, next = null, results = listOf(transaction("b", dates.parse("2024-05-01 12:00")!!)))
            )
        )
        viewModel.state.observeForever { }
        viewModel.init()
        settle { viewModel.rows().isNotEmpty() }
        viewModel.loadMore()
        settle { viewModel.rows().filterIsInstance<LatestTransactionItem>().size == 2 }
        viewModel.loadMore()
        Thread.sleep(200)
        settle { true }

        assertEquals(listOf(1, 2), requestedPages)
    }

    @Test
    fun rowsAreGroupedUnderOneHeaderPerDay() {
        val viewModel = viewModel(
            mapOf(
                1 to TransactionResponse(
                    3, results = listOf(
                        transaction("a", dates.parse("2024-05-02 18:00")!!),
                        transaction("b", dates.parse("2024-05-02 09:00")!!),
                        transaction("c", dates.parse("2024-04-30 12:00")!!)
                    )
                )
            )
        )
        viewModel.state.observeForever { }
        viewModel.init()
        settle { viewModel.rows().isNotEmpty() }

        val order = viewModel.rows().mapNotNull {
            when (it) {
                is TransactionDateItem -> it.date
                is LatestTransactionItem -> it.id
                else -> null
            }
        }
        assertEquals(listOf("2 May", "a", "b", "30 Apr", "c"), order)
    }
}
