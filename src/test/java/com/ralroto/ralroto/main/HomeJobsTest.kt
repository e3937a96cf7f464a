package com.ralroto.ralroto.main

import android.view.View
import androidx.fragment.app.DialogFragment
import com.ralroto.ralroto.AppTest
import com.ralroto.ralroto.R
import com.ralroto.ralroto.cards.detail.CardDetailFlowFragment
import com.ralroto.ralroto.transactions.detail.TransactionDetailFlowFragment
import java.text.SimpleDateFormat
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** H1–H3: the home screen, what opens from it, and the stories. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp")
class HomeJobsTest : AppTest() {

    private fun transfer(amount: String) =
        listOf(SimpleDateFormat("dd.MM.yyyy").format(Date()), amount, "IVAN PETROV", "** 0001", "ANNA BERG", "** 0002")

    private fun favourite(name: String) = listOf(name, "** 0001", "→", "** 0002")

    @Test
    fun homeShowsEachBlockEmptyRefreshedAndAfterAnErrorRetried() {
        signInToHome()
        waitUntil { activity.getString(R.string.main_empty_title) in screen().shownTexts() }

        (1..4).forEach { pay(1000 + it, favourite = "Fav $it") }
        reopenWithPin()
        waitUntil { "Fav 1" in screen().shownTexts() }
        assertEquals(
            listOf("RalroTo", "Saved cards", "See all", "Salary", "IVAN PETROV", "** 0001", "Favourite transfers", "See all") +
                favourite("Fav 1") + favourite("Fav 2") + favourite("Fav 3") +
                listOf("Send money abroad", "Save favourites", "Dark theme", "Latest transfers", "See all") +
                transfer("1 004 ₽") + transfer("1 003 ₽") + transfer("1 002 ₽") + "Send money",
            screen().shownTexts()
        )

        pay(2000)
        pullToRefresh()
        waitUntil { "2 000 ₽" in screen().shownTexts() }
        assertFalse("1 002 ₽" in screen().shownTexts())

        // With the server gone every block fails: the error screen, then its retry.
        val port = server.baseUrl.substringAfterLast(':').trim('/').toInt()
        server.stop()
        pullToRefresh()
        waitUntil { activity.getString(R.string.no_connection) in screen().shownTexts() }
        assertEquals(listOf("RalroTo", "No connection", activity.getString(R.string.internet_error), activity.getString(R.string.repeat_button)), screen().shownTexts())
        server.start(port)
        tap(activity.getString(R.string.repeat_button))
        waitUntil { "2 000 ₽" in screen().shownTexts() }
    }

    @Test
    fun fromHomeEachSeeAllEachSheetAndSendMoneyOpen() {
        signInToHome()
        pay(1500, favourite = "Mum")
        reopenWithPin()
        waitUntil { "Mum" in screen().shownTexts() }

        fun seeAll(title: String, destination: Int) {
            (screen().withText(title).parent as View).findViewById<View>(R.id.vShowMore).performClick()
            waitFor(destination)
            activity.onBackPressedDispatcher.onBackPressed()
            waitFor(R.id.MainFragment)
        }
        seeAll("Saved cards", R.id.cardsFragment)
        seeAll("Favourite transfers", R.id.favoriteTransactionsFragment)
        seeAll("Latest transfers", R.id.transactionsFragment)

        fun sheetAfterTapping(text: String): DialogFragment {
            tap(text)
            val sheet = shownFragment().childFragmentManager.fragments.filterIsInstance<DialogFragment>().single()
            waitUntil { sheet.dialog?.isShowing == true }
            sheet.dismiss()
            idle()
            return sheet
        }
        assertTrue(sheetAfterTapping("Salary") is CardDetailFlowFragment)
        assertTrue(sheetAfterTapping("Mum") is TransactionDetailFlowFragment)
        assertTrue(sheetAfterTapping("1 500 ₽") is TransactionDetailFlowFragment)

        tap("Send money")
        waitFor(R.id.ratesFragment)
    }
}
