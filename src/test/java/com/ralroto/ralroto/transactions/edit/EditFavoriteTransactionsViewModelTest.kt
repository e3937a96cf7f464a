package com.ralroto.ralroto.transactions.edit

import android.app.Application
import com.ralroto.ralroto.transactions.TransactionsRepository
import com.ralroto.ralroto.transactions.fakeApi
import com.ralroto.ralroto.transactions.settle
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EditFavoriteTransactionsViewModelTest {

    private val repository = TransactionsRepository(fakeApi { _, _ -> null })
    private val viewModel = EditFavoriteTransactionsViewModel(repository)
    private val validity = mutableListOf<Boolean?>()

    @Before
    fun observe() = viewModel.isFormValid.observeForever { validity += it }

    private fun validAfter(change: () -> Unit): Boolean? {
        val before = validity.size
        change()
        settle { validity.size > before }
        return validity.last()
    }

    @Test
    fun newFavouriteNeedsAName() {
        viewModel.setTransactionInfo("t1", null, null)

        assertEquals(false, validAfter { viewModel.onNameChange("") })
        assertEquals(true, validAfter { viewModel.onNameChange("Rent") })
    }

    @Test
    fun savedFavouriteNeedsAChange() {
        viewModel.setTransactionInfo("f1", "Rent", "bank")

        assertEquals(false, validAfter { viewModel.onNameChange("Rent") })
        assertEquals(true, validAfter { runBlocking { repository.updateTransactionIcon("home") } })
    }
}
