/*
 * Robolectric UI tests of the transfer flows, driven through this class's private helpers rather
 * than HomeJobsSupport. signInWithPastTransfers creates transfers through ApiService and reopens
 * the app with the PIN. pickCards and confirm step through choosing cards, and answer3DSecure
 * fetches the bank page over HTTP and hands its finish address to the WebView's client. Every
 * lookup goes through shown, which walks the activity window and each showing dialog, topmost
 * first. until advances the looper 20 ms per check and reports the destination and texts on a
 * timeout.
 */
package com.ralroto.ralroto.transactions

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chaos.view.PinView
import com.google.android.material.textfield.TextInputLayout
import com.ralroto.ralroto.AppTest
import com.ralroto.ralroto.R
import com.ralroto.ralroto.cards.choose_card.CountryItem
import com.ralroto.ralroto.cards.choose_card.SelectedCard
import com.ralroto.ralroto.cards.choose_card.SelectedCardInfoItem
import com.ralroto.ralroto.cards.choose_card.SelectedCardOwnerInfo
import com.ralroto.ralroto.choosecards.ChooseCardsViewModel
import com.ralroto.ralroto.choosecards.adapter.items.CommissionItem
import com.ralroto.ralroto.data.service.ApiService
import com.ralroto.ralroto.extensions.getFormattedRubPrice
import com.ralroto.ralroto.maketransaction.data.BrowserInfo
import com.ralroto.ralroto.maketransaction.data.MakeTransactionRequest
import com.ralroto.ralroto.maketransaction.data.mapToTransactionRecipient
import com.ralroto.ralroto.maketransaction.data.mapToTransactionSender
import com.ralroto.ralroto.transactions.data.EditFavoriteTransactionRequest
import com.ralroto.ralroto.transactions.data.PaymentStatus
import com.ralroto.ralroto.transactions.data.TransactionStatusRequest
import com.ralroto.ralroto.transactions.transactions.TransactionsFragment
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The transfer jobs (rates, the receiver's country, choosing cards and an amount, sending and confirming a transfer, its
 * status, the history, a transfer's details and favourites), each run from the home screen through the app's screens
 * against the stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class TransferJobsTest : AppTest() {

    @Test
    fun ratesShowTheirDetailsRefuseTheUnavailableAndLeadOnByCountry() {
        // One past transfer is enough for home to show Send money and for its cards to be saved.
        signInWithPastTransfers { pastTransfer(SALARY, ANNA) }
        tap(R.id.vBtnSendMoney)
        // The commission text opens a sheet whose WebView is given its HTML as data, which is
        // checked below.
        tap("0.7 %, at least 25 ₽")
        until { shown().filterIsInstance<WebView>().any { shadowOf(it).lastLoadDataWithBaseURL?.data == "<p>0.7 % of the amount, at least 25 ₽.</p>" } }
        closeDialog()
        tap("To Turkey")
        // An unavailable rate opens a dialog instead of a destination.
        until { shows(string(R.string.rate_unavailable)) }
        closeDialog()
        tap(string(R.string.visa_title))
        until { shows(string(R.string.visa_description)) }
        closeDialog()
        tap("To other countries")
        until { currentDestination == R.id.receiverCountryFragment }
        back()
        // Within Russia skips the country choice and passes RU straight to choosing cards.
        tap("Within Russia")
        until { currentDestination == R.id.chooseCardsFragment }
        assertEquals("RU", navController.currentBackStackEntry!!.arguments!!.getString("countryCode"))
    }

    @Test
    fun receiverCountryPickedInTheListGoesOnToChooseCards() {
        signInWithPastTransfers { pastTransfer(SALARY, ANNA) }
        tap(R.id.vBtnSendMoney)
        tap("To other countries")
        until { currentDestination == R.id.receiverCountryFragment }
        // Next stays disabled until a country is picked.
        assertFalse(view<View>(R.id.vBtnNext).isEnabled)
        tap("Georgia")
        until { view<View>(R.id.vBtnNext).isEnabled }
        assertEquals("Georgia", view<TextInputLayout>(R.id.vInputSearch).editText!!.text.toString())
        tap(R.id.vBtnNext)
        until { currentDestination == R.id.chooseCardsFragment }
        val arguments = navController.currentBackStackEntry!!.arguments!!
        assertEquals("GE", arguments.getString("countryCode"))
        // The rate id is passed on together with the country code.
        assertEquals(5, arguments.getInt("rateId"))
    }

    @Test
    fun countrySearchFiltersByNameAndHandsThePickBack() {
        signInWithPastTransfers { pastTransfer(SALARY, ANNA) }
        tap(R.id.vBtnSendMoney)
        tap("To other countries")
        until { currentDestination == R.id.receiverCountryFragment }
        // Clicking the search field's input opens the search screen instead of typing in place.
        view<TextInputLayout>(R.id.vInputSearch).editText!!.performClick()
        until { currentDestination == R.id.countrySearchFragment }
        view<EditText>(R.id.vEditTextSearch).setText("STAN")
        // Upper-case STAN matches names written in lower case, so the filter ignores case and
        // keeps the list's own order.
        until { countryRows() == listOf("Kazakhstan", "Uzbekistan", "Kyrgyzstan", "Tajikistan") }
        tap("Kyrgyzstan")
        // The pick is handed back, enabling Next on the country screen.
        until { currentDestination == R.id.receiverCountryFragment && view<View>(R.id.vBtnNext).isEnabled }
        assertEquals("Kyrgyzstan", view<TextInputLayout>(R.id.vInputSearch).editText!!.text.toString())
    }

    @Test
    fun chosenCardsAndAmountGetTheCommissionAndConfirmWaitsForTheTerms() {
        signInWithPastTransfers { pastTransfer(SALARY, ANNA) }
        pickCards(ANNA)
        // The helper text shows the limits, formatted as prices.
        assertEquals(
            string(R.string.transaction_limits, 10.getFormattedRubPrice(), 300000.getFormattedRubPrice()),
            view<TextInputLayout>(R.id.vInputLayout).helperText.toString()
        )
        tap(1000.getFormattedRubPrice())
        // At 0.7 % with a 25 ₽ minimum, 1 000 ₽ gives 7 ₽, which is raised to 25 ₽, so the total
        // is 1 025 ₽.
        until { seen(25.0.getFormattedRubPrice()) && seen(1025.0.getFormattedRubPrice()) }
        // Confirm stays disabled until the terms are accepted.
        assertFalse(view<View>(R.id.vBtnConfirm).isEnabled)
        view<CompoundButton>(R.id.vTermsCheckBox).isChecked = true
        until { view<View>(R.id.vBtnConfirm).isEnabled }
        // 400 000 is over the 300 000 limit, so confirm is disabled again.
        amountField().setText("400000")
        until { !view<View>(R.id.vBtnConfirm).isEnabled }
    }

    @Test
    fun commissionShownIsTheOneForTheLastAmount() {
        signInWithPastTransfers { pastTransfer(SALARY, ANNA) }
        pickCards(ANNA)
        val commissions = mutableListOf<String>()
        // Records every commission the list shows, including any shown only briefly.
        shownFragment().getViewModel<ChooseCardsViewModel>().items
            .observeForever { items -> commissions += items.filterIsInstance<CommissionItem>().map { it.commission } }
        // Typed one after the other, before the first commission comes back.
        amountField().apply { setText("10000") }.setText("20000")
        // 0.7 % of 20 000 is 140, so the total is 20 140 ₽.
        until { seen(20140.0.getFormattedRubPrice()) }
        // The commission for 10 000, which would be 70, never reached the screen.
        assertEquals(listOf(140.0.getFormattedRubPrice()), commissions.distinct())
    }

    @Test
    fun transferIsAskedForOnceWhenItsScreenIsMadeAgain() {
        signInWithPastTransfers { pastTransfer(SALARY, ANNA) }
        pickCards(ANNA)
        amountField().setText("2500")
        // Counts transfer requests in the server's log of handled requests.
        val asked = { server.handled.count { "POST /api/v1/payments/card2card" in it } }
        val before = asked()
        // The screen is made again, as on rotation, before the server has answered.
        server.whileBusy {
            confirm()
            // view waits for the progress container, so the request is already in flight when the
            // activity is recreated.
            view<View>(R.id.vProgressContainer)
            app.recreate()
            until { view<View>(R.id.vWebView).isLaidOut }
        }
        // The recreated screen loads the bank page, which shows the pending request's answer
        // arrived.
        until { shadowOf(view<WebView>(R.id.vWebView)).lastLoadedUrl != null }
        letTheServerAnswer()
        // Only one transfer request was made across the recreation.
        assertEquals(before + 1, asked())
    }

    @Test
    fun transferConfirmedOnThe3DSecurePageShowsItsStatus() {
        transferConfirmedOnThe3DSecurePage("2500")
        until { shows(string(R.string.status_success_title)) }
        // The transfer's id is the status destination's argument, and its status is read back from
        // the server.
        val transfer = runBlocking { api.getTransactionStatus(TransactionStatusRequest(shownTransferId())) }
        assertEquals(PaymentStatus.deposited, transfer.status)
        assertEquals(2500.0, transfer.amount, 0.0)
        // Home is directly below the status screen, so the card and amount screens were left.
        assertEquals(R.id.MainFragment, navController.previousBackStackEntry!!.destination.id)
    }

    /** A user with a past transfer sends [amount] to Anna's card and confirms it on the bank's page. */
    private fun transferConfirmedOnThe3DSecurePage(amount: String, beforeFinish: () -> Unit = {}) {
        signInWithPastTransfers { pastTransfer(SALARY, ANNA) }
        pickCards(ANNA)
        amountField().setText(amount)
        confirm()
        // beforeFinish runs once the bank page has been answered but before the app is given the
        // finish address.
        answer3DSecure("confirm", beforeFinish)
    }

    @Test
    fun statusThatCannotBeFetchedShowsTheError() {
        // With the server gone before the finish, the status request fails.
        transferConfirmedOnThe3DSecurePage("1000") { server.stop() }
        // The error shows and the progress bar is gone, so loading does not continue behind it.
        until { shows(string(R.string.internet_error)) && find(R.id.vProgressBar) == null }
    }

    @Test
    fun refusedTransferShowsTheRefusalAndADeclinedOneItsFailure() {
        // A past transfer to ASKAR saves that card as a receiver.
        signInWithPastTransfers { pastTransfer(SALARY, ASKAR, 500) }
        pickCards(ASKAR)
        amountField().setText("50")
        confirm()
        // The server refuses 50, and its message is shown in a dialog.
        until { shows("The amount must be from 100 to 150000 ₽") }
        closeDialog()
        // Closing the refusal returns to choosing cards with the form still there.
        until { currentDestination == R.id.chooseCardsFragment }
        amountField().setText("500")
        confirm()
        answer3DSecure("decline")
        until { shows(string(R.string.status_failure_title)) }
        // A failed transfer offers no save to favourites.
        assertTrue(find(R.id.vActionSave) == null)
        tap(R.id.vActionSupport)
        until { currentDestination == R.id.supportFragment }
    }

    @Test
    fun statusSharesTheReceiptTogglesTheFavouriteAndGoesHome() {
        transferConfirmedOnThe3DSecurePage("1000")
        tap(R.id.vShareAction)
        val transfer = runBlocking { api.getTransactionStatus(TransactionStatusRequest(shownTransferId())) }
        // The shared text is the receipt URL the server gives for this transfer.
        assertEquals(transfer.receiptUrl, sharedText())
        tap(R.id.vActionSave)
        view<EditText>(R.id.vInputName).setText("Rent")
        until { view<View>(R.id.vBtnSave).isEnabled }
        tap(R.id.vBtnSave)
        until { view<TextView>(R.id.vActionSave).text == string(R.string.remove_from_favorites) }
        // Saving without picking an icon stores credit-card.
        assertEquals(listOf("Rent" to "credit-card"), favourites())
        tap(R.id.vActionSave)
        // Tapping the action again removes the favourite on the server.
        until { view<TextView>(R.id.vActionSave).text == string(R.string.save_in_favorites) }
        assertEquals(emptyList<Any>(), favourites())
        tap(R.id.vBtnMain)
        until { currentDestination == R.id.MainFragment }
    }

    @Test
    fun historyLoadsPagesOnScrollUnderOneHeaderADayAndPerCard() {
        signInWithPastTransfers {
            // Twenty transfers fill the first history page and the travel card's one transfer
            // starts the second, so scrolling to the end loads one more row.
            repeat(20) { pastTransfer(SALARY, ANNA, 100 + it) }
            pastTransfer(TRAVEL, ANNA, 2000)
        }
        openFromMenu(R.string.transactions)
        until { historyRows().size == 20 }
        scrollHistoryBy(100_000)
        until { historyRows().size == 21 }
        // All the transfers were made today, so they sit under one day header.
        assertEquals(1, dayHeaders())
        back()
        tap(string(R.string.my_cards))
        tap("Travel card")
        tap(string(R.string.transactions))
        // The travel card's own history shows only its one transfer.
        until { currentDestination == R.id.transactionsFragment && historyRows().size == 1 }
    }

    @Test
    fun historyPageThatFailsIsAskedForAgain() {
        signInWithPastTransfers { repeat(21) { pastTransfer(SALARY, ANNA, 100 + it) } }
        openFromMenu(R.string.transactions)
        until { historyRows().size == 20 }
        // The port is kept so that the server can be restarted on the same address.
        val port = URI(server.baseUrl).port
        server.stop()
        scrollHistoryBy(100_000)
        until { shows(string(R.string.internet_error)) }
        closeDialog()
        server.start(port)
        // Scrolling up and then to the end again makes the list ask for the failed page once more.
        scrollHistoryBy(-300)
        scrollHistoryBy(100_000)
        until { historyRows().size == 21 }
    }

    @Test
    fun historyThatCannotReloadOnReturnKeepsItsRowsShown() {
        // A declined transfer still opens its detail sheet, which leads to support.
        signInWithPastTransfers { pastTransfer(SALARY, ANNA, 700, confirm = false) }
        openFromMenu(R.string.transactions)
        tapHistoryRow(0)
        tap(string(R.string.contact_support))
        until { currentDestination == R.id.supportFragment }
        server.stop()
        back()
        // Back from support reloads the history, which fails with the server gone.
        until { shows(string(R.string.internet_error)) }
        closeDialog()
        // The rows already loaded stay shown under the error.
        assertTrue(historyList().isShown)
    }

    @Test
    fun transferDetailShowsTheTransferSharesItAndLeadsToSupport() {
        var declined = ""
        var done = ""
        signInWithPastTransfers {
            declined = pastTransfer(SALARY, ANNA, 700, confirm = false)
            done = pastTransfer(SALARY, ANNA, 1200)
        }
        openFromMenu(R.string.transactions)
        // Row 0 is the newest transfer, the one done last.
        tapHistoryRow(0)
        until { shows("#$done") && shows(1200.0.getFormattedRubPrice()) }
        tap(string(R.string.share_transaction))
        assertEquals(runBlocking { api.getTransactionStatus(TransactionStatusRequest(done)) }.receiptUrl, sharedText())
        closeDialog()
        tapHistoryRow(1)
        until { shows("#$declined") && shows(string(R.string.transition_failed)) }
        tap(string(R.string.contact_support))
        until { currentDestination == R.id.supportFragment }
        // Back from support finds the transfer's sheet holding one detail screen, which one Back closes.
        back()
        until { currentDestination == R.id.transactionsFragment && shows("#$declined") }
        // Exactly one id text is shown, so the sheet holds a single detail screen.
        assertEquals(1, shown().count { it is TextView && it.text.toString() == "#$declined" })
        // Back is sent to the topmost showing dialog, which is the transfer's sheet.
        ShadowDialog.getShownDialogs().last { it.isShowing }.onBackPressed()
        until { !shows("#$declined") }
    }

    @Test
    fun transferSavedAsFavouriteIsRenamedAndRemoved() {
        signInWithPastTransfers { pastTransfer(SALARY, ANNA) }
        openFromMenu(R.string.transactions)
        tapHistoryRow(0)
        tap(string(R.string.save_in_favorites))
        // Save stays disabled until a name is given.
        assertFalse(view<View>(R.id.vBtnSave).isEnabled)
        tap(R.id.vTransactionIcon)
        // Waits for the icon picker to open before its list is read.
        view<View>(R.id.vArrow)
        val icons = view<RecyclerView>(R.id.vRecyclerView)
        // The icon at adapter position 6 is the one the server later reports as home.
        until { icons.findViewHolderForAdapterPosition(6) != null }
        icons.findViewHolderForAdapterPosition(6)!!.itemView.performClick()
        view<EditText>(R.id.vInputName).setText("Rent")
        until { view<View>(R.id.vBtnSave).isEnabled }
        tap(R.id.vBtnSave)
        until { shows(string(R.string.remove_from_favorites)) }
        assertEquals(listOf("Rent" to "home"), favourites())
        closeDialog()
        back()
        tap(string(R.string.favorite_transactions))
        tap("Rent")
        tap(string(R.string.edit))
        view<EditText>(R.id.vInputName).setText("Rent May")
        until { view<View>(R.id.vBtnSave).isEnabled }
        tap(R.id.vBtnSave)
        // The rename reaches the server and the screen, and the edit form closes.
        until { favourites() == listOf("Rent May" to "home") && shows("Rent May") && find(R.id.vBtnSave) == null }
        tap(string(R.string.remove))
        tap(string(R.string.delete))
        // Removing the only favourite leaves the empty state, both on screen and on the server.
        until { shows(string(R.string.favorite_transactions_empty_title)) && favourites().isEmpty() }
    }

    @Test
    fun favouriteChangesTheServerRefusesAreNotTakenAsDone() {
        var favourite = ""
        signInWithPastTransfers { favourite = favour(pastTransfer(SALARY, ANNA)) }
        openFromMenu(R.string.favorite_transactions)
        tap("Rent")
        // The favourite is deleted behind the screen's back, so the server refuses the app's later
        // delete and rename.
        runBlocking { api.deleteFavoriteTransaction(favourite) }
        tap(string(R.string.remove))
        tap(string(R.string.delete))
        letTheServerAnswer()
        // The refused delete leaves the favourite's sheet with its Edit action.
        assertTrue(shows(string(R.string.edit)))
        tap(string(R.string.edit))
        view<EditText>(R.id.vInputName).setText("Rent May")
        until { view<View>(R.id.vBtnSave).isEnabled }
        tap(R.id.vBtnSave)
        letTheServerAnswer()
        // The refused rename leaves the edit form open.
        assertTrue(find(R.id.vBtnSave) != null)
    }

    @Test
    fun pastTransferAndFavouriteReopenChooseCardsFilledIn() {
        signInWithPastTransfers { favour(pastTransfer(SALARY, ANNA, 1500)) }
        openFromMenu(R.string.transactions)
        tapHistoryRow(0)
        tap(string(R.string.repeat_transaction))
        // Repeating a past transfer opens choose cards with both cards filled in.
        assertFilledInAndConfirmable()
        back()
        // The first Back leaves choose cards and the second leaves the transfer's sheet and
        // history.
        back()
        tap(string(R.string.favorite_transactions))
        tap("Rent")
        tap(string(R.string.send_money))
        // A favourite's Send money opens the same filled-in form.
        assertFilledInAndConfirmable()
    }

    private fun assertFilledInAndConfirmable() {
        until { currentDestination == R.id.chooseCardsFragment }
        assertEquals("Salary card", view<TextView>(R.id.vSenderCardName).text.toString())
        assertEquals("Anna", view<TextView>(R.id.vReceiverCardName).text.toString())
        // For 1 500 ₽, 0.7 % is 10.5 ₽, below the 25 ₽ minimum, so the total is 1 525 ₽.
        until { seen(1525.0.getFormattedRubPrice()) }
        view<CompoundButton>(R.id.vTermsCheckBox).isChecked = true
        until { view<View>(R.id.vBtnConfirm).isEnabled }
    }

    // The user's past transfers, made as the app makes them

    /**
     * A returning user with past transfers on the home screen: signed in, the transfers [made], then the app opened
     * again with the PIN, as home shows Send money and the lists only to a user who has paid before.
     */
    private fun signInWithPastTransfers(made: () -> Unit) {
        // The past transfers must be made after signing in, because they go through the signed-in
        // client.
        signInToHome()
        made()
        // Ends the activity so that launch starts the app afresh and shows the PIN screen.
        app.pause().stop().destroy()
        launch()
        until { currentDestination == R.id.inputPinCodeFragment }
        // The PIN is written straight into the PinView.
        shownFragment().requireView().findViewById<PinView>(R.id.vPin).setText("1234")
        until { currentDestination == R.id.MainFragment }
    }

    /**
     * Fetched from Koin on each use, so it is the app's current ApiService.
     */
    private val api get() = koinGet<ApiService>()

    /**
     * Reads favourites from the server as name and icon pairs.
     */
    private fun favourites() = runBlocking { api.getFavoriteTransactions() }.map { it.name to it.icon }

    /**
     * Adds the transfer as favourite Rent with the home icon and returns the new favourite's id.
     */
    private fun favour(transferId: String) = runBlocking {
        api.addFavoriteTransaction(EditFavoriteTransactionRequest(transferId, "Rent", "home"))
    }.body()!!.id

    /**
     * A transfer between new cards sent as the make-transaction screen sends one, answered on the stand-in's 3-D
     * Secure page; the stand-in keeps both cards for the user, so they are its saved cards afterwards.
     */
    private fun pastTransfer(sender: SelectedCard, receiver: SelectedCard, amount: Int = 1000, confirm: Boolean = true): String {
        val browser = BrowserInfo(
            screenWidth = 1080, screenHeight = 1920, colorDepth = 8, ip = "10.0.0.2", tz = "180", userAgent = "test",
            acceptHeader = "application/json", language = "en", javaEnabled = true, deviceChannel = "01"
        )
        val request = MakeTransactionRequest(
            sender.mapToTransactionSender(), receiver.mapToTransactionRecipient(), browser, amount.toDouble()
        )
        // The transfer is sent through the API as the make-transaction screen would send it.
        val response = runBlocking { api.makeTransaction(request) }
        // The confirm or decline path must answer with a 302 redirect, which open leaves
        // unfollowed.
        check(open("${response.url}/${if (confirm) "confirm" else "decline"}").responseCode == 302)
        // The transfer's id is returned so that tests can find its detail or make it a favourite.
        return response.transactionId
    }

    /**
     * Redirects are not followed, so callers can see the 302 and read its Location header; the
     * request goes out on the first read of a status, header or body.
     */
    private fun open(url: String) = (URL(url).openConnection() as HttpURLConnection).apply { instanceFollowRedirects = false }

    // Steps through the screens

    /** Send money → Within Russia → the saved sender card (confirmed by its CVV) and [receiver] picked on their sheets. */
    private fun pickCards(receiver: SelectedCard) {
        tap(R.id.vBtnSendMoney)
        tap("Within Russia")
        // The saved sender card needs its CVV on the card sheet before it can be saved as the
        // sender.
        tap(R.id.vSenderCardContainer)
        tap(SALARY.name!!)
        // The CVV field is found by its hint among every shown view, since it sits in the card
        // sheet.
        val cvv = { shown().filterIsInstance<TextInputLayout>().firstOrNull { it.hint.toString() == string(R.string.card_cvv_hint) } }
        until { cvv() != null }
        cvv()!!.editText!!.setText("123")
        until { view<View>(R.id.vBtnSave).isEnabled }
        tap(R.id.vBtnSave)
        tap(R.id.vReceiverCardContainer)
        tap(receiver.name!!)
        // Waits for the amount field, which shows once both cards are chosen.
        view<View>(R.id.vInputLayout)
    }

    private fun amountField() = view<TextInputLayout>(R.id.vInputLayout).editText!!

    /**
     * Ticks the terms and waits for confirm to enable before pressing it.
     */
    private fun confirm() {
        view<CompoundButton>(R.id.vTermsCheckBox).isChecked = true
        until { view<View>(R.id.vBtnConfirm).isEnabled }
        tap(R.id.vBtnConfirm)
    }

    /** The bank's page the WebView was given, fetched and answered as its page would be, up to the finish address, where [beforeFinish] runs before the app is sent. */
    private fun answer3DSecure(answer: String, beforeFinish: () -> Unit = {}) {
        until { currentDestination == R.id.makeTransactionFragment }
        val webView = view<WebView>(R.id.vWebView)
        // The bank page's address is known only once the WebView has been given it.
        until { shadowOf(webView).lastLoadedUrl != null }
        val page = shadowOf(webView).lastLoadedUrl
        // Fetches the page's HTML and takes the first link whose href ends in /confirm or
        // /decline.
        val link = Regex("href=\"([^\"]*/$answer)\"").find(open(page).inputStream.reader().readText())!!.groupValues[1]
        // The link is resolved against the page's address, opened, and the Location of its
        // redirect is kept as the finish address.
        val finish = open(URL(URL(page), link).toString()).getHeaderField("Location")
        beforeFinish()
        @Suppress("DEPRECATION")
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, finish))
        until { currentDestination == R.id.transactionStatusFragment }
    }

    /**
     * The status destination's transactionId argument.
     */
    private fun shownTransferId() = navController.currentBackStackEntry!!.arguments!!.getString("transactionId")!!

    /**
     * Unlike the HomeJobsSupport helper, this one does not sign in: it only taps the menu icon and
     * one entry by string id.
     */
    private fun openFromMenu(entry: Int) {
        tap(R.id.vMenuIcon)
        tap(string(entry))
    }

    /**
     * Only the rows the RecyclerView has bound are read, in layout order.
     */
    private fun countryRows() =
        view<RecyclerView>(R.id.vRecyclerView).all().filter { it.id == R.id.vTitle }.map { (it as TextView).text.toString() }.toList()

    private fun historyList(): RecyclerView {
        until { shownFragment() is TransactionsFragment }
        // Waits for the history screen before returning its list.
        return shownFragment().requireView().findViewById(R.id.vRecyclerView)
    }

    /** The positions of the history's rows of each kind: transfers come from its first delegate, days from its third. */
    private fun historyRows(kind: Int = 0) = historyList().adapter!!.let { adapter ->
        (0 until adapter.itemCount).filter { adapter.getItemViewType(it) == kind }
    }

    /**
     * Day headers are the rows of view type 2.
     */
    private fun dayHeaders() = historyRows(kind = 2).size

    /**
     * Waits for rows before scrolling, then runs one looper step so that the list can ask for the
     * next page.
     */
    private fun scrollHistoryBy(pixels: Int) {
        until { historyList().childCount > 0 }
        historyList().scrollBy(0, pixels)
        until { true }
    }

    /**
     * The index counts transfer rows only; it is mapped to an adapter position, and the test waits
     * for that row to be bound before clicking it.
     */
    private fun tapHistoryRow(index: Int) {
        until { historyRows().size > index }
        val position = historyRows()[index]
        until { historyList().findViewHolderForAdapterPosition(position) != null }
        historyList().findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    // Reading and touching what the screens show

    /** The text the app last handed to the share chooser. */
    private fun sharedText(): String? {
        // The share goes through a chooser, whose EXTRA_INTENT carries the original intent with
        // the text; nextStartedActivity consumes the intent it reads.
        until { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)
    }

    /** Gives a request the app has sent time to come back and be handled, when nothing on screen tells it has. */
    private fun letTheServerAnswer() = repeat(20) {
        // Each of the twenty rounds sleeps 100 ms and then advances the looper 20 ms, for about
        // two seconds of wall time in all.
        Thread.sleep(100)
        until { true }
    }

    private fun string(id: Int, vararg arguments: Any) = activity.getString(id, *arguments)

    /** Runs frames, animations and the main looper while the app's requests finish, until [done] holds. */
    private fun until(done: () -> Boolean) = try {
        // Advances the looper 20 ms before each check, for up to 20 s.
        waitUntil(20_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            done()
        }
    } catch (timeout: IllegalStateException) {
        // A timeout is rethrown as an AssertionError naming the destination and the non-blank
        // texts on screen, with the original kept as its cause.
        throw AssertionError("timed out on ${currentDestination?.let { activity.resources.getResourceEntryName(it) }} showing " +
            shown().filterIsInstance<TextView>().map { it.text }.filter { it.isNotBlank() }.toList(), timeout)
    }

    /**
     * Collects the whole tree depth-first, parent before children, before returning it as a
     * sequence.
     */
    private fun View.all(): Sequence<View> = mutableListOf<View>().also { collect(this, it) }.asSequence()

    private fun collect(view: View, into: MutableList<View>) {
        into.add(view)
        if (view is ViewGroup) for (index in 0 until view.childCount) view.getChildAt(index)?.let { collect(it, into) }
    }

    /** The views on screen, those of the topmost dialog first. */
    private fun shown(): Sequence<View> {
        // The activity's window comes first, then each showing dialog; the order is reversed so
        // the latest dialog is searched first.
        val windows = listOf(activity.window.decorView) + ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView }
        return windows.asReversed().asSequence().flatMap { it.all() }.filter { it.isShown }
    }

    /**
     * The first shown TextView whose text matches exactly, searching the topmost window first.
     */
    private fun text(text: String) = shown().filterIsInstance<TextView>().firstOrNull { it.text.toString() == text }

    private fun shows(text: String) = text(text) != null

    /**
     * The first shown view with the id, searching the topmost window first.
     */
    private fun find(id: Int) = shown().firstOrNull { it.id == id }

    @Suppress("UNCHECKED_CAST")
    private fun <T : View> view(id: Int): T {
        // Waits until the view exists, then casts it unchecked to the type the caller asks for.
        until { find(id) != null }
        return find(id) as T
    }

    /** Whether [label] shows; if not, the lists on screen move on half a screen, from the top again at their end. */
    private fun seen(label: String) = shows(label).also { found ->
        if (!found) shown().filterIsInstance<RecyclerView>().forEach {
            // A list that can scroll further moves down half its height, and one at its end jumps
            // back to the top, so repeated checks cycle through it.
            if (it.canScrollVertically(1)) it.scrollBy(0, it.height / 2) else it.scrollToPosition(0)
        }
    }

    /** Taps the row or button showing [label], scrolling the lists on screen until it shows. */
    private fun tap(label: String) {
        // Scrolls the lists until the label shows.
        until { seen(label) }
        var target: View = text(label)!!
        // Climbs to the nearest ancestor with a click listener, stopping at a list row.
        while (!target.hasOnClickListeners() && target.parent !is RecyclerView) target = target.parent as View
        target.performClick()
        // One looper step lets the click's effects run.
        until { true }
    }

    private fun tap(id: Int) {
        view<View>(id).performClick()
        until { true }
    }

    private fun closeDialog() {
        // Dismisses the topmost showing dialog.
        ShadowDialog.getShownDialogs().last { it.isShowing }.dismiss()
        until { true }
    }

    private fun back() {
        activity.onBackPressedDispatcher.onBackPressed()
        until { true }
    }

    private companion object {
        /**
         * The country used for each card's info, and for the owner address on sender cards.
         */
        val RUSSIA = CountryItem(1, "Russia", "RU", "", "+7")

        /**
         * Sender cards carry an owner address, an expiry and a CVC, while receiver cards carry
         * only number, owner, name and card info.
         */
        fun card(number: String, name: String, owner: String, sender: Boolean) = SelectedCard(
            number = number, owner = owner, name = name, cardInfo = SelectedCardInfoItem("visa", RUSSIA, "", ""),
            cardOwnerInfo = if (sender) SelectedCardOwnerInfo(country = RUSSIA, city = "Moscow", address = "Tverskaya 1", zipCode = "101000") else null,
            expire = if (sender) "1230" else null, cvc = if (sender) "123" else null
        )

        /**
         * SALARY and TRAVEL are sender cards of the same owner, so each has its own history.
         */
        val SALARY = card("4276001234567890", "Salary card", "IVAN PETROV", sender = true)
        val TRAVEL = card("4276009876543210", "Travel card", "IVAN PETROV", sender = true)
        val ANNA = card("2200001234567891", "Anna", "ANNA SMIRNOVA", sender = false)
        val ASKAR = card("4400001234567890", "Askar", "ASKAR NURLANOV", sender = false)
    }
}
