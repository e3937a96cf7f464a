package com.ralroto.ralroto.main

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.chibatching.kotpref.Kotpref
import com.ralroto.ralroto.R
import com.ralroto.ralroto.cards.CardsRepository
import com.ralroto.ralroto.core.StringsProviderImpl
import com.ralroto.ralroto.main.adapter.items.CardListItem
import com.ralroto.ralroto.main.adapter.items.ItemWithPosition
import com.ralroto.ralroto.profile.ProfileRepository
import com.ralroto.ralroto.stories.StoriesRepository
import com.ralroto.ralroto.transactions.FavoriteTransactionItem
import com.ralroto.ralroto.transactions.LatestTransactionItem
import com.ralroto.ralroto.transactions.TransactionsRepository
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MainViewModelTest {

    private val application: Application = ApplicationProvider.getApplicationContext()

    private fun homeOver(api: JsonAnswersApi): MainViewModel {
        Kotpref.init(application)
        return MainViewModel(
            StringsProviderImpl(application), TransactionsRepository(api.service), CardsRepository(api.service),
            StoriesRepository(api.service), ProfileRepository(api.service), InitAppRepository(api.service)
        )
    }

    @Test
    fun theListShowsCardsFavouritesStoriesAndLatestTransfersInThatOrder() {
        val viewModel = homeOver(JsonAnswersApi(mapOf(
            "getIniAppInfo" to "{}",
            "getProfile" to PROFILE_JSON,
            "getCards" to "[$CARD_JSON]",
            "getFavoriteTransactions" to """[{"id": "f1", "payment_id": "p1", "sender": $CARD_JSON,
                "recipient": $CARD_JSON, "amount": 50.0, "icon": "love", "name": "Mum"}]""",
            "getStories" to """[{"id": "s1", "title": "S", "short_description": "", "image": ""}]""",
            "getTransactions" to """{"count": 1, "results": [{"id": "t1", "remote_id": "r1", "status": "deposited",
                "payment_type": "card2card", "sender": $CARD_JSON, "recipient": $CARD_JSON, "amount": 50.0,
                "created_at": "2021-05-01T12:00:00Z", "updated_at": "2021-05-01T12:00:00Z"}]}"""
        )))

        val kinds = listOf(CardListItem::class, FavoriteTransactionItem::class, ItemWithPosition.StoryListItem::class, LatestTransactionItem::class)
        val items = viewModel.items.awaitValue { items -> kinds.all { kind -> items.orEmpty().any { kind.isInstance(it) } } }
        assertEquals(MainViewModel.Screen.LIST, viewModel.screen.idleValue())
        assertEquals(kinds, items.orEmpty().map { it::class }.filter { it in kinds })
    }

    @Test
    fun theConnectionErrorShowsWhenAllFourBlocksFail() {
        // The favourites answer last, so their failure is the one that completes the picture.
        val viewModel = homeOver(JsonAnswersApi(mapOf("getIniAppInfo" to "{}", "getProfile" to PROFILE_JSON),
            delaysMillis = mapOf("getFavoriteTransactions" to 300L)))

        val screen = viewModel.screen.awaitValue { it is MainViewModel.Screen.ERROR }
        assertEquals(MainViewModel.Screen.ERROR(application.getString(R.string.internet_error)), screen)
        assertEquals(emptyList<Any>(), viewModel.items.value)
    }

    @Test
    fun aProfileWithoutPaymentsShowsTheEmptyScreenAndLoadsNoList() {
        val api = JsonAnswersApi(mapOf("getIniAppInfo" to "{}", "getProfile" to PROFILE_JSON.replace("\"has_payments\": true", "\"has_payments\": false")))
        val viewModel = homeOver(api)

        assertEquals(MainViewModel.Screen.EMPTY, viewModel.screen.awaitValue { it == MainViewModel.Screen.EMPTY })
        assertEquals(listOf("getIniAppInfo", "getProfile"), api.calls.map { it.first })
    }

    private companion object {
        const val CARD_JSON = """{"id": "c1", "name": "Salary", "number": "4111111111111111", "owner": "ANNA BERG",
            "card_info": {"type": "visa", "icon_light": "", "icon_dark": ""}}"""
    }
}
