/*
 * Drives the saved-card screens of the running app against the stub server, from a signed-in home
 * screen. Cards are seeded by sending a transfer to the stub, and tests move through the app by
 * tapping texts and views. Each test checks both what the screen or bottom sheet shows and what
 * the server now holds, read through the ApiService from Koin. settle advances the main looper 50
 * ms at a time until a condition holds, so delayed input checks, animations and network results
 * can land. sheet finds the bottom sheet showing on the current fragment, and input finds an
 * EditText by its hint.
 */
package com.ralroto.ralroto.cards

import android.content.DialogInterface
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.textfield.TextInputLayout
import com.ralroto.ralroto.AppTest
import com.ralroto.ralroto.R
import com.ralroto.ralroto.cards.data.CardKind
import com.ralroto.ralroto.choosecards.ChooseCardsViewModel
import com.ralroto.ralroto.choosecards.adapter.items.CardPairItem
import com.ralroto.ralroto.data.service.ApiService
import com.ralroto.ralroto.maketransaction.data.BrowserInfo
import com.ralroto.ralroto.maketransaction.data.MakeTransactionRecipient
import com.ralroto.ralroto.maketransaction.data.MakeTransactionRequest
import com.ralroto.ralroto.maketransaction.data.MakeTransactionSender
import com.ralroto.ralroto.maketransaction.data.mapToTransactionSender
import java.net.URI
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import com.ralroto.ralroto.main.screen
import com.ralroto.ralroto.main.shownTexts
import com.ralroto.ralroto.main.tap
import com.ralroto.ralroto.main.withText
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The saved-card jobs (the list of my cards, a card's details, editing a card, picking, adding and confirming cards on the
 * choose-cards sheets), each from the app's start (a signed-in user at home) against the stand-in.
 */
@RunWith(RobolectricTestRunner::class)
// A tall screen, so that every row of a form or sheet is laid out at once.
@Config(qualifiers = "w360dp-h1600dp")
class CardsJobsTest : AppTest() {

    /**
     * One list screen goes through the empty state, a failed load, a retry and a pull-to-refresh
     * in turn.
     */
    @Test
    fun savedCardsListShowsEmptyErrorRepeatAndRefresh() {
        signInToHome()
        openMyCards()
        settle { screen().has(string(R.string.cards_empty_title)) }
        // Going back to the menu means the later tap on my_cards opens the list again and loads it
        // anew.
        navController.popBackStack()
        idle()

        // The port is kept so that the restarted server has the base URL the app already uses.
        val port = URI(server.baseUrl).port
        server.stop()
        tap(string(R.string.my_cards))
        settle { screen().has(string(R.string.no_connection)) }
        // A failed load shows both a no-connection title and an internet error text.
        assertTrue(screen().has(string(R.string.internet_error)))

        // After the restart cards are saved, and the repeat button reloads the list.
        server.start(port)
        saveCards()
        tap(string(R.string.cards_repeat))
        settle { screen().has("Salary") }
        // The list holds sender cards only: the receiver card "Aidar" is absent, and the number
        // 4276000000000009 shows as "** 0009".
        assertTrue(screen().has("** 0009") && !screen().has("Aidar"))

        // A second card saved while the list is open appears only after a refresh, which is
        // started by reading the layout's private listener by reflection.
        saveCards(senderPan = "4276111122223336", senderName = "Travel")
        // A pull ends in the layout's refresh listener.
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(screen().findViewById(R.id.vSwipeToRefresh)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        settle { screen().has("Travel") }
    }

    @Test
    fun cardDetailsOpenItsTransactionsAndDeleteRefreshesTheList() {
        signInToHome()
        saveCards()
        saveCards(senderPan = "4276111122223336", senderName = "Travel")
        openMyCards()
        // Two sender cards are saved; the wait is for the second to show.
        settle { screen().has("Travel") }

        tap("Salary")
        settle { sheet()?.has(string(R.string.remove)) == true }
        // The details sheet shows the holder, the masked number and the owner's country, city, zip
        // code and address as saveCards sent them.
        assertTrue(sheet()!!.shownTexts().containsAll(listOf("IVAN PETROV", "** 0009", "Russia", "Moscow", "101000", "Tverskaya 1")))
        tap(string(R.string.transactions), sheet()!!)
        waitFor(R.id.transactionsFragment)
        // The transactions screen gets the card's server id as its "cardId" argument.
        assertEquals(cardId("sender", "Salary"), navController.currentBackStackEntry!!.arguments!!.getString("cardId"))

        // Back from the card's transfers finds its sheet holding one detail screen.
        activity.onBackPressedDispatcher.onBackPressed()
        waitFor(R.id.cardsFragment)
        settle { sheet()?.has(string(R.string.remove)) == true }
        // One remove button shows that going back reopened a single details screen rather than
        // stacking a second one.
        assertEquals(1, sheet()!!.shownTexts().count { it == string(R.string.remove) })
        tap(string(R.string.remove), sheet()!!)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The sheet closes and the refreshed list no longer holds the removed card.
        settle { sheet() == null && !screen().has("Salary") }
        // The server keeps only the other card.
        assertEquals(listOf("Travel"), runBlocking { api.getCards("sender") }.map { it.name })
    }

    @Test
    fun editedCardIsSavedWithThePickedCountryAndDocument() {
        signInToHome()
        // Document type "1" gives the card a document from the start, so editing changes an
        // existing one.
        saveCards(documentType = "1")
        openMyCards()
        settle { screen().has("Salary") }
        tap("Salary")
        settle { sheet()?.has(string(R.string.edit)) == true }
        tap(string(R.string.edit), sheet()!!)
        // The edit form is ready once its name field holds the card's name.
        settle { sheet()?.input(R.string.card_name_hint)?.text.toString() == "Salary" }

        sheet()!!.input(R.string.card_name_hint).setText("Salary RU")
        // The country field opens a picker when clicked, rather than taking typed text.
        sheet()!!.input(R.string.country_hint).performClick()
        settle { sheet()?.has("Kazakhstan") == true }
        tap("Kazakhstan", sheet()!!)
        settle { sheet()?.input(R.string.country_hint)?.text.toString() == "Kazakhstan" }
        sheet()!!.input(R.string.document_type_hint).performClick()
        settle { sheet()?.has(string(R.string.driver_license)) == true }
        tap(string(R.string.driver_license), sheet()!!)
        settle { sheet()?.input(R.string.document_type_hint)?.text.toString() == string(R.string.driver_license) }
        sheet()!!.findViewById<View>(R.id.vBtnSave).performClick()

        // Saving returns the sheet to the details view, shown by its transactions entry, and the
        // list behind it shows the new name.
        settle { sheet()?.has(string(R.string.transactions)) == true && screen().has("Salary RU") }
        assertTrue(sheet()!!.shownTexts().containsAll(listOf("Salary RU", "Kazakhstan", string(R.string.driver_license))))
        val saved = runBlocking { api.getCards("sender") }.single()
        // The server stores the picked country as code "KZ" and the driver's license as document
        // type "2".
        assertEquals("KZ", saved.cardOwnerInfo!!.country!!.code)
        assertEquals("2", saved.cardOwnerInfo!!.documentType)
    }

    @Test
    fun receiverPickerListsDeletesAddsAndPicks() {
        signInToHome()
        saveCards()
        saveCards(recipientPan = "5100001111222234", recipientName = "Mom")
        openChooseCards()
        screen().findViewById<View>(R.id.vReceiverCardContainer).performClick()
        settle { sheet()?.has("Mom") == true }
        // The receiver picker lists recipient cards only: both "Aidar" and "Mom", but not the
        // sender card "Salary".
        assertTrue(sheet()!!.has(string(R.string.receivers_card)) && sheet()!!.has("Aidar") && !sheet()!!.has("Salary"))

        // The row is the nearest ancestor of the "Mom" text with id swipeContainer, reached by
        // walking up through parent views.
        val row = sheet()!!.withText("Mom").let { text -> generateSequence(text) { it.parent as View }.first { it.id == R.id.swipeContainer } }
        // Swiping the row to the left reveals its delete button.
        swipeLeft(row)
        row.findViewById<View>(R.id.vDelete).performClick()
        settle { sheet()?.has("Mom") == false }
        // Deleting from the picker also removes the card on the server.
        assertEquals(listOf("Aidar"), runBlocking { api.getCards("recipient") }.map { it.name })

        // The add form opened from the picker goes back to the list through its arrow without
        // saving.
        tap(string(R.string.add_new_card), sheet()!!)
        settle { sheet()?.has(string(R.string.save)) == true }
        sheet()!!.findViewById<View>(R.id.vArrow).performClick()
        settle { sheet()?.has("Aidar") == true }
        // Picking a card closes the sheet and sets it as the receiver on the choose-cards screen.
        tap("Aidar", sheet()!!)
        settle { sheet() == null }
        assertEquals(cardId("recipient", "Aidar"), chosenCards().receiver?.id)
    }

    @Test
    fun newSenderCardPassesSanctionsAndGoesBackWithTheEnteredCountryAndDocument() {
        signInToHome()
        // A transfer to China asks for the sender's document.
        openChooseCards(rate = "To other countries", receiverCountry = "China")
        // The sender container opens the sheet for sender cards, which offers to add a new one.
        screen().findViewById<View>(R.id.vSenderCardContainer).performClick()
        settle { sheet()?.has(string(R.string.add_new_card)) == true }
        tap(string(R.string.add_new_card), sheet()!!)
        // The owner's address comes from the profile.
        settle { sheet()?.input(R.string.city_hint)?.text.toString() == "Moscow" }
        // The country also comes from the profile.
        assertEquals("Russia", sheet()!!.input(R.string.country_hint).text.toString())

        sheet()!!.input(R.string.card_number_hint).setText("4276111122223336")
        // The date is typed as four digits with no slash.
        sheet()!!.input(R.string.card_date_hint).setText("1230")
        sheet()!!.input(R.string.card_cvv_hint).setText("123")
        // The stub's sanction check refuses this holder name, as the dialog checked below shows.
        sheet()!!.input(R.string.card_holder_name_hint).setText("JOHN BLOCKED")
        sheet()!!.input(R.string.name_to_save_card_hint).setText("Travel")
        sheet()!!.input(R.string.document_type_hint).performClick()
        settle { sheet()?.has(string(R.string.passport)) == true }
        tap(string(R.string.passport), sheet()!!)
        settle { sheet()?.input(R.string.document_type_hint)?.text.toString() == string(R.string.passport) }
        sheet()!!.input(R.string.document_number_hint).setText("E1234567")
        // The profile's country is replaced by Kazakhstan.
        sheet()!!.input(R.string.country_hint).performClick()
        settle { sheet()?.has("Kazakhstan") == true }
        tap("Kazakhstan", sheet()!!)
        // The save button is looked up again in the showing sheet on each call.
        val save = { sheet()!!.findViewById<View>(R.id.vBtnSave) }
        // The button turns enabled once every field passes.
        settle { save().isEnabled }
        save().performClick()
        // A refused card leaves the sheet open and shows an alert with the sanction error message.
        settle { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        assertTrue(ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text == string(R.string.sanction_check_error_message))
        ShadowDialog.getLatestDialog().dismiss()

        // With another name the same form saves, the sheet closes and the new card becomes the
        // chosen sender.
        sheet()!!.input(R.string.card_holder_name_hint).setText("IVAN PETROV")
        save().performClick()
        settle { sheet() == null }
        val sender = chosenCards().sender!!
        assertEquals("Travel", sender.name)
        // The bank name comes from the stub's bin lookup for this number.
        assertEquals("North Bank", sender.bank?.name)
        val sent = sender.mapToTransactionSender()
        // The request's sender carries the picked country as id 2, the passport as type "1" and
        // the typed document number.
        assertEquals(listOf<Any?>(2, "1", "E1234567"), listOf(sent.country, sent.docType, sent.docNumber))
        // The transfer's request hands the document to the server, which keeps it with the saved card.
        runBlocking { api.makeTransaction(MakeTransactionRequest(sent, MakeTransactionRecipient(owner = "LI WEI", pan = "4400001234567895"), browser, 1000.0)) }
        // After the transfer the server's saved card holds the document type and number.
        val owner = runBlocking { api.getCards("sender") }.single().cardOwnerInfo!!
        assertEquals("1" to "E1234567", owner.documentType to owner.documentNumber)
    }

    @Test
    fun cardSheetMadeAgainShowsItsListOnce() {
        signInToHome()
        saveCards()
        openChooseCards()
        screen().findViewById<View>(R.id.vSenderCardContainer).performClick()
        settle { sheet()?.has("Salary") == true }
        // Made again, as on rotation.
        app.recreate()
        settle { sheet()?.has("Salary") == true }
        // "Salary" appears once, so the rebuilt sheet did not add its list a second time.
        assertEquals(1, sheet()!!.shownTexts().count { it == "Salary" })
    }

    @Test
    fun savedSenderCardIsConfirmedByItsCvv() {
        signInToHome()
        saveCards()
        openChooseCards()
        screen().findViewById<View>(R.id.vSenderCardContainer).performClick()
        settle { sheet()?.has("Salary") == true }
        tap("Salary", sheet()!!)
        settle { sheet()?.has(string(R.string.cards_confirm)) == true }
        val confirm = sheet()!!.withText(string(R.string.cards_confirm))
        // With a two-digit CVV the confirm button stays disabled; three digits allow confirming.
        sheet()!!.input(R.string.card_cvv_hint).setText("12")
        idle()
        assertFalse(confirm.isEnabled)
        sheet()!!.input(R.string.card_cvv_hint).setText("123")
        idle()
        confirm.performClick()
        settle { sheet() == null }
        val sender = chosenCards().sender!!
        // The chosen sender carries the saved card's id and the CVV just typed.
        assertEquals(cardId("sender", "Salary") to "123", sender.id to sender.cvc)
    }

    /** What the app's repository rests on: each kind stays cached, and a refused edit or delete fails. */
    @Test
    fun repositoryKeepsEveryKindAndFailsWhatTheServerRefuses() {
        signInToHome()
        saveCards()
        // The same CardsRepository the app gets from Koin.
        val cards = koinGet<CardsRepository>()
        runBlocking {
            // first takes each kind's first emission. After both kinds are loaded, the sender card
            // must still be found in the local cache by id.
            val sender = cards.getCards(CardKind.sender).first().single()
            cards.getCards(CardKind.recipient).first()
            assertEquals(sender, cards.getLocalCardById(sender.id))

            // The card is deleted on the server directly. A delete or edit through the repository
            // is then refused, and runCatching records the exception as a failure.
            api.deleteCard(sender.id)
            assertTrue(runCatching { cards.deleteCard(sender.id).first() }.isFailure)
            assertTrue(runCatching { cards.editCard(sender.copy(name = "Gone")).first() }.isFailure)
        }
    }

    // Helpers

    private val api get() = koinGet<ApiService>()

    /** A sender and a receiver card saved for the user by the stand-in's own endpoint: a transfer keeps new cards. */
    private fun saveCards(
        senderPan: String = "4276000000000009", senderName: String = "Salary", documentType: String? = null,
        recipientPan: String = "4400001234567895", recipientName: String = "Aidar"
    ) = runBlocking {
        // One transfer saves both cards. A document number is sent only when a document type is
        // given.
        api.makeTransaction(
            MakeTransactionRequest(
                MakeTransactionSender(
                    owner = "IVAN PETROV", pan = senderPan, expDate = "1230", cvc = "123", country = 1, city = "Moscow",
                    address = "Tverskaya 1", zipCode = "101000", docType = documentType,
                    docNumber = documentType?.let { "4510123456" }, name = senderName
                ),
                MakeTransactionRecipient(owner = "AIDAR NURLANOV", pan = recipientPan, name = recipientName), browser, 1000.0
            )
        )
    }

    private val browser = BrowserInfo(1080, 1920, 24, "127.0.0.1", "0", "test", "*/*", "en", false, "app")

    /**
     * single throws unless exactly one card of that kind has the name.
     */
    private fun cardId(kind: String, name: String) = runBlocking { api.getCards(kind) }.single { it.name == name }.id

    /**
     * My cards is reached from the menu icon, then the menu's my_cards entry.
     */
    private fun openMyCards() {
        screen().findViewById<View>(R.id.vMenuIcon).performClick()
        waitFor(R.id.menuFragment)
        settle { screen().has(string(R.string.my_cards)) }
        tap(string(R.string.my_cards))
        waitFor(R.id.cardsFragment)
    }

    /**
     * The rate text picks the kind of transfer. Only when a receiver country is given does the
     * country step run, where Next is clicked once it turns enabled.
     */
    private fun openChooseCards(rate: String = "Within Russia", receiverCountry: String? = null) {
        screen().findViewById<View>(R.id.vBtnSendMoney).performClick()
        waitFor(R.id.ratesFragment)
        settle { screen().has(rate) }
        tap(rate)
        receiverCountry?.let {
            waitFor(R.id.receiverCountryFragment)
            tap(it)
            settle { screen().findViewById<View>(R.id.vBtnNext).isEnabled }
            screen().findViewById<View>(R.id.vBtnNext).performClick()
        }
        waitFor(R.id.chooseCardsFragment)
        // The screen counts as open once its sender container is laid out.
        settle { screen().findViewById<View>(R.id.vSenderCardContainer) != null }
    }

    /**
     * The choose-cards view model of the shown fragment must hold exactly one card pair.
     */
    private fun chosenCards(): CardPairItem =
        shownFragment().getViewModel<ChooseCardsViewModel>().items.value!!.filterIsInstance<CardPairItem>().single()

    /** Runs the main looper with its clock moving, as debounces and animations need, until [done] holds. */
    private fun settle(done: () -> Boolean) = waitUntil {
        // Each round advances the clock 50 ms and then checks the condition.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        done()
    }

    private fun string(id: Int) = activity.getString(id)

    /** The view of the bottom sheet the shown screen holds, or null when none is open. */
    private fun sheet(): View? = shownFragment().childFragmentManager.fragments
        .filterIsInstance<BottomSheetDialogFragment>().firstOrNull { it.dialog?.isShowing == true }?.view

    /**
     * The view and all its descendants, depth first, hidden ones included.
     */
    private fun View.views(): Sequence<View> = sequenceOf(this) +
        ((this as? ViewGroup)?.let { group -> (0 until group.childCount).asSequence().flatMap { group.getChildAt(it).views() } }
            ?: emptySequence())

    private fun View.has(text: String) = text in shownTexts()

    /**
     * The EditText of the first TextInputLayout whose hint equals the given string; first throws
     * if none matches.
     */
    private fun View.input(hint: Int): EditText =
        views().filterIsInstance<TextInputLayout>().first { it.hint.toString() == string(hint) }.editText!!

    /**
     * A left swipe as raw touch events: down 10 px from the right edge, moves to the middle and to
     * 10 px from the left, then up, at the row's mid height. All events share one timestamp.
     */
    private fun swipeLeft(row: View) {
        val time = SystemClock.uptimeMillis()
        val y = row.height / 2f
        listOf(MotionEvent.ACTION_DOWN to row.width - 10f, MotionEvent.ACTION_MOVE to row.width / 2f, MotionEvent.ACTION_MOVE to 10f,
            MotionEvent.ACTION_UP to 10f).forEach { (action, x) ->
            row.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
        }
        // One settle round lets the swipe's animation move on.
        settle { true }
    }
}
