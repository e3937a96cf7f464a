/*
 * Robolectric UI tests of the home screen, built on AppTest and the helpers in HomeJobsSupport.
 * Each test signs in and creates data through the API with pay, which also confirms 3-D Secure. It
 * then reopens the app with the PIN so that home loads that data. The tests read home's shown
 * texts in layout order, tap texts as a finger would, and check which destination or sheet opens.
 */
package com.ralroto.ralroto.main

import android.content.DialogInterface
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.ralroto.ralroto.AppTest
import com.ralroto.ralroto.R
import com.ralroto.ralroto.cards.detail.CardDetailFlowFragment
import com.ralroto.ralroto.data.service.ApiService
import com.ralroto.ralroto.stories.WebBottomSheetDialog
import com.ralroto.ralroto.transactions.detail.TransactionDetailFlowFragment
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog

/** The home screen, what opens from it, and the stories. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp")
class HomeJobsTest : AppTest() {

    /**
     * The six texts one latest-transfer row shows, in order: today's date as dd.MM.yyyy, the
     * amount, then each party's owner and masked card number ending in the digits of the card
     * numbers pay sends.
     */
    private fun transfer(amount: String) =
        listOf(SimpleDateFormat("dd.MM.yyyy").format(Date()), amount, "IVAN PETROV", "** 0001", "ANNA BERG", "** 0002")

    /**
     * The texts of one favourite row: its name, the masked sender card, an arrow and the masked
     * receiver card.
     */
    private fun favourite(name: String) = listOf(name, "** 0001", "→", "** 0002")

    @Test
    fun homeShowsEachBlockEmptyRefreshedAndAfterAnErrorRetried() {
        signInToHome()
        // A user with no transfers sees home's empty-state title.
        waitUntil { activity.getString(R.string.main_empty_title) in screen().shownTexts() }

        (1..4).forEach { pay(1000 + it, favourite = "Fav $it") }
        // Reopening makes home load again and show the four transfers and favourites just created.
        reopenWithPin()
        // Each block loads on its own: wait for the whole screen, then say what differs.
        val home = listOf("RalroTo", "Saved cards", "See all", "Salary", "IVAN PETROV", "** 0001", "Favourite transfers", "See all") +
            favourite("Fav 1") + favourite("Fav 2") + favourite("Fav 3") +
            listOf("Send money abroad", "Save favourites", "Dark theme", "Latest transfers", "See all") +
            transfer("1 004 ₽") + transfer("1 003 ₽") + transfer("1 002 ₽") + "Send money"
        // Three of the four favourites are expected, in the order they were made, and the three
        // newest of the four transfers, newest first. runCatching swallows the wait's timeout so
        // that the next assertEquals reports exactly which texts differ.
        runCatching { waitUntil { screen().shownTexts() == home } }
        assertEquals(home, screen().shownTexts())

        pay(2000)
        // Counts the requests handled so far, so the wait below can tell when the refresh has sent
        // its four.
        val asked = server.handled.size
        pullToRefresh()
        // The refresh asks for each of the four blocks; all are answered before the server goes.
        waitUntil { "2 000 ₽" in screen().shownTexts() && server.handled.size - asked >= 4 }
        // After a further 300 ms of wall time, the list must already show only the three newest
        // transfers, 2 000, 1 004 and 1 003, so 1 002 has dropped off.
        val settled = System.currentTimeMillis() + 300
        waitUntil { System.currentTimeMillis() > settled }
        assertFalse("1 002 ₽" in screen().shownTexts())

        // With the server gone every block fails: the error screen, then its retry.
        val port = server.baseUrl.substringAfterLast(':').trim('/').toInt()
        server.stop()
        pullToRefresh()
        waitUntil { activity.getString(R.string.no_connection) in screen().shownTexts() }
        // On failure the whole screen becomes the error state: no block of home remains beside it.
        assertEquals(listOf("RalroTo", "No connection", activity.getString(R.string.internet_error), activity.getString(R.string.repeat_button)), screen().shownTexts())
        server.start(port)
        // Retrying with the server back reloads home, including the newest transfer.
        tap(activity.getString(R.string.repeat_button))
        waitUntil { "2 000 ₽" in screen().shownTexts() }
    }

    @Test
    fun fromHomeEachSeeAllEachSheetAndSendMoneyOpen() {
        signInToHome()
        pay(1500, favourite = "Mum")
        reopenWithPin()
        // Waits for the favourite, which is the last of the new data home shows.
        waitUntil { "Mum" in screen().shownTexts() }

        // The title and its See all button share a parent, so the button is looked up from the
        // title's parent; Back then returns to home for the next call.
        fun seeAll(title: String, destination: Int) {
            (screen().withText(title).parent as View).findViewById<View>(R.id.vShowMore).performClick()
            waitFor(destination)
            activity.onBackPressedDispatcher.onBackPressed()
            waitFor(R.id.MainFragment)
        }
        seeAll("Saved cards", R.id.cardsFragment)
        seeAll("Favourite transfers", R.id.favoriteTransactionsFragment)
        seeAll("Latest transfers", R.id.transactionsFragment)

        // Expects exactly one DialogFragment among the shown fragment's children. The sheet is
        // dismissed and the looper idled so it is gone before the next tap, then it is returned so
        // the caller can check its type.
        fun sheetAfterTapping(text: String): DialogFragment {
            tap(text)
            val sheet = shownFragment().childFragmentManager.fragments.filterIsInstance<DialogFragment>().single()
            waitUntil { sheet.dialog?.isShowing == true }
            sheet.dismiss()
            idle()
            return sheet
        }
        // A saved card row opens the card sheet, while a favourite or a latest transfer opens the
        // transfer sheet.
        assertTrue(sheetAfterTapping("Salary") is CardDetailFlowFragment)
        assertTrue(sheetAfterTapping("Mum") is TransactionDetailFlowFragment)
        assertTrue(sheetAfterTapping("1 500 ₽") is TransactionDetailFlowFragment)

        // A card removed in its sheet leaves home's strip.
        tap("Salary")
        // single() holds only because every earlier sheet was dismissed.
        val sheet = shownFragment().childFragmentManager.fragments.single() as CardDetailFlowFragment
        waitUntil { activity.getString(R.string.remove) in sheet.requireView().shownTexts() }
        // The tap is limited to the sheet's own view so that a matching text on home is not taken
        // instead.
        tap(activity.getString(R.string.remove), sheet.requireView())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Removing the only saved card hides the whole strip, including its title.
        waitUntil { "Salary" !in screen().shownTexts() && "Saved cards" !in screen().shownTexts() }

        tap("Send money")
        // Send money leads to the rates screen.
        waitFor(R.id.ratesFragment)
    }

    @Test
    fun storiesAdvanceByTimeAndTapOpenReadMoreAndAreMarkedRead() {
        signInToHome()
        pay(1500)
        reopenWithPin()
        // Time passes only as the test lets it, 16 ms a frame, as the story progress counts it.
        ShadowChoreographer.setPaused(true)
        // Advances the paused main looper 16 ms per step until done holds. The short real sleep
        // lets background work finish between steps, and the loop fails after 20 s of wall time,
        // listing what is on screen.
        fun passUntil(done: () -> Boolean) {
            val end = System.currentTimeMillis() + 20_000
            while (!done()) {
                check(System.currentTimeMillis() < end) { "timed out on ${screen().shownTexts()}" }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
                Thread.sleep(5)
            }
        }
        fun showing(title: String) = passUntil { title in screen().shownTexts() }
        // Sends a down and an up at the same instant at the given fraction of the pager's width,
        // which counts as a tap on that side of the pager.
        fun tapAt(fraction: Float) {
            val pager = screen().findViewById<View>(R.id.vPager)
            val time = SystemClock.uptimeMillis()
            listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
                pager.dispatchTouchEvent(MotionEvent.obtain(time, time, it, pager.width * fraction, 100f, 0))
            }
        }
        showing("Save favourites")
        tap("Save favourites")
        showing("Show more")
        // SystemClock here advances only as the looper is idled, so time measured from this point
        // counts the frames the test has run.
        val opened = SystemClock.uptimeMillis()
        tapAt(0.25f)
        showing("Read more")
        tap("Read more")
        // The Read more sheet is then the only child fragment.
        val sheet = shownFragment().childFragmentManager.fragments.single() as WebBottomSheetDialog
        val page = shadowOf(sheet.requireView().findViewById<WebView>(R.id.vWebView)).lastLoadDataWithBaseURL
        // The page is handed to the WebView as data, not as a URL, so its HTML is compared
        // directly.
        assertEquals("<p>Choose a rate, pick the cards and confirm the transfer with your bank.</p>", page.data)
        sheet.dismiss()
        tapAt(0.75f)
        showing("Save favourites")
        // Less than a second of clock time has passed, so the page changes came from the taps and
        // not from the five-second timer.
        assertTrue(SystemClock.uptimeMillis() - opened < 1_000)
        // Then each page gives way to the next after its five seconds, and the last one closes.
        showing("Dark theme")
        passUntil { currentDestination == R.id.MainFragment }
        // More than ten seconds have passed, so the later pages advanced by the timer alone.
        assertTrue(SystemClock.uptimeMillis() - opened > 10_000)

        // The server now has every story marked read.
        assertEquals(listOf(true, true, true), runBlocking { koinGet<ApiService>().getStories() }.map { it.read })
        // Home's strip reloads: the stories it shows are now muted as read.
        val muted = activity.getColor(R.color.base_05)
        // Read stories are shown in the base_05 colour.
        passUntil { screen().find { it is TextView && it.text == "Dark theme" && it.currentTextColor == muted } != null }
        // The Choreographer pause is static, so it is lifted here to keep it from carrying over
        // into other tests.
        ShadowChoreographer.setPaused(false)
    }
}
