package com.ralroto.ralroto.transactions.status

import android.app.Application
import com.ralroto.ralroto.R
import com.ralroto.ralroto.core.adapter.items.TitleItem
import com.ralroto.ralroto.transactions.TransactionsRepository
import com.ralroto.ralroto.transactions.data.PaymentStatus
import com.ralroto.ralroto.transactions.data.TransactionResponse
import com.ralroto.ralroto.transactions.fakeApi
import com.ralroto.ralroto.transactions.fakeStrings
import com.ralroto.ralroto.transactions.settle
import com.ralroto.ralroto.transactions.transaction
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TransactionStatusViewModelTest {

    private fun statusOf(status: PaymentStatus, favoriteId: String? = null): TransactionStatusViewModel {
        val repository = TransactionsRepository(fakeApi { name, _ ->
            when (name) {
                "getTransactionStatus" -> transaction("t1", Date(), status, favoriteId)
                "getTransactions" -> TransactionResponse(0)
                else -> error(name)
            }
        })
        return TransactionStatusViewModel(repository, repository, fakeStrings).apply {
            screen.observeForever { }
            init("t1")
            settle { screen.value != TransactionStatusViewModel.Screen.Progress }
        }
    }

    private fun TransactionStatusViewModel.title() = items.value.orEmpty().filterIsInstance<TitleItem>().single().title

    @Test
    fun eachPaymentStatusGetsItsScreenRadarAndTitle() {
        statusOf(PaymentStatus.deposited, favoriteId = "f1").run {
            assertEquals(TransactionStatusViewModel.Screen.Success(isFavorite = true), screen.value)
            assertEquals(R.drawable.ic_locator_success, radarIcon.value)
            assertEquals("${R.string.status_success_title}", title())
        }
        statusOf(PaymentStatus.processing).run {
            assertEquals(TransactionStatusViewModel.Screen.Processing, screen.value)
            assertEquals(R.drawable.ic_locator_processing, radarIcon.value)
            assertEquals("${R.string.status_progress_title}", title())
        }
        statusOf(PaymentStatus.canceled).run {
            assertEquals(TransactionStatusViewModel.Screen.Failure, screen.value)
            assertEquals(R.drawable.ic_locator_failure, radarIcon.value)
            assertEquals("${R.string.status_failure_title}", title())
        }
    }
}
