package com.ralroto.ralroto.choosecards

import android.app.Application
import com.ralroto.ralroto.cards.choose_card.SelectedCard
import com.ralroto.ralroto.cards.choose_card.SelectedCardInfoItem
import com.ralroto.ralroto.rates.Rate
import com.ralroto.ralroto.rates.RatesRepository
import com.ralroto.ralroto.transactions.TransactionsRepository
import com.ralroto.ralroto.transactions.fakeApi
import com.ralroto.ralroto.transactions.fakeStrings
import com.ralroto.ralroto.transactions.settle
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChooseCardsViewModelTest {

    private val commissionRequests = mutableListOf<CommissionRequest>()
    private val api = fakeApi { name, args ->
        when (name) {
            "getRates" -> listOf(Rate(7, "Russia", "1 %", 100, 500, "1 day", null, "", "", true))
            "getAmounts" -> listOf(Amount(1, 300))
            "getCommission" -> Commission(0.0, 3.0, 303.0).also { commissionRequests += args[0] as CommissionRequest }
            else -> error(name)
        }
    }
    private val ratesRepository = RatesRepository(api)
    private val viewModel by lazy {
        ChooseCardsViewModel(
            SuggestionAmountRepository(api), CommissionRepository(api), TransactionsRepository(api), ratesRepository, fakeStrings
        )
    }
    private val enabled = mutableListOf<Boolean>()

    private val savedCard = SelectedCard(id = "12", number = "4111 **** **** 1111", owner = "Anna", cardInfo = SelectedCardInfoItem("visa", null, "l", "d"), cardOwnerInfo = null)
    private val newCard = SelectedCard(number = "5500000000000004", owner = "Boris", cardInfo = SelectedCardInfoItem("mc", null, "l", "d"), cardOwnerInfo = null)

    @Before
    fun chooseRateAndCards() {
        runBlocking { ratesRepository.getRates().collect() }
        viewModel.nextButtonEnabled.observeForever { enabled += it }
        viewModel.setupByRateId(7)
        viewModel.selectSenderCard(savedCard)
        viewModel.selectReceiverCard(newCard)
        viewModel.setAgreeTerms(true)
    }

    private fun enabledAfter(change: () -> Unit): Boolean {
        val before = enabled.size
        change()
        settle { enabled.size > before }
        return enabled.last()
    }

    @Test
    fun confirmIsEnabledOnlyForAnAmountInTheRateRangeWithTermsAccepted() {
        assertEquals(false, enabledAfter { viewModel.onAmountChanged(99) })
        assertEquals(true, enabledAfter { viewModel.onAmountChanged(100) })
        assertEquals(true, enabledAfter { viewModel.onAmountChanged(500) })
        assertEquals(false, enabledAfter { viewModel.onAmountChanged(501) })
        viewModel.onAmountChanged(300)
        assertEquals(false, enabledAfter { viewModel.setAgreeTerms(false) })
    }

    @Test
    fun commissionIsAskedWithTheSavedCardIdAndTheNewCardNumber() {
        viewModel.onAmountChanged(300)
        settle { commissionRequests.isNotEmpty() }

        assertEquals(CommissionRequest(null, "5500000000000004", 12, null, 300), commissionRequests.single())
    }
}
