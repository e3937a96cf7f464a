/*
 * Robolectric UI tests of the profile form and the support form, each reached through the menu.
 * Fields are found by their TextInputLayout hint and filled through type, which idles the looper
 * so that validation runs before the save or send button is checked. The profile test saves and
 * then reads the result back through ApiService. The support test sends a blank message the server
 * refuses, then a real one, and compares what the server received.
 */
package com.ralroto.ralroto.profile

import android.content.DialogInterface
import android.text.InputType
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputLayout
import com.ralroto.ralroto.AppTest
import com.ralroto.ralroto.R
import com.ralroto.ralroto.data.service.ApiService
import com.ralroto.ralroto.main.find
import com.ralroto.ralroto.main.openFromMenu
import com.ralroto.ralroto.main.screen
import com.ralroto.ralroto.main.shownTexts
import com.ralroto.ralroto.main.tap
import com.ralroto.ralroto.support.SupportTopicsFragment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Editing the profile, and writing to support. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp")
class ProfileSupportJobsTest : AppTest() {

    /** The input under the field labelled [hint]. */
    private fun field(hint: String): EditText {
        // The form may not be laid out yet, so this waits until a layout with the hint exists
        // before taking its input.
        waitUntil { screen().find { it is TextInputLayout && it.hint == hint } != null }
        return (screen().find { it is TextInputLayout && it.hint == hint } as TextInputLayout).editText!!
    }

    private fun type(hint: String, text: String) {
        // Setting the text fires the field's watchers, and idling lets the form's validation reach
        // the button.
        field(hint).setText(text)
        idle()
    }

    @Test
    fun editedProfileIsCheckedSavedAndShownInTheMenu() {
        // Opens Settings from the menu, then Profile from Settings.
        openFromMenu("Settings", "Profile")
        waitFor(R.id.profileFragment)
        val hints = listOf("Name and surname", "Email", "Country", "City", "Zip code", "Address")
        // The form is filled in from the signed-in user's profile.
        assertEquals(listOf("Ivan Petrov", "ivan@example.com", "Russia", "Moscow", "101000", "Tverskaya 1"), hints.map { field(it).text.toString() })
        val save = screen().findViewById<View>(R.id.vBtnSave)

        // A valid change enables saving. An incomplete email or a city of only a space disables
        // it, so whitespace counts as empty, and a real city enables it again.
        type("Name and surname", "Ivan Sidorov")
        assertTrue(save.isEnabled)
        type("Email", "ivan@")
        assertFalse(save.isEnabled)
        type("Email", "ivan@mail.example")
        type("City", " ")
        assertFalse(save.isEnabled)
        type("City", "Almaty")
        assertTrue(save.isEnabled)

        // The Country field opens the country search, and the country picked there comes back into
        // the field.
        field("Country").performClick()
        waitFor(R.id.countrySearchFragment)
        tap("Kazakhstan")
        waitFor(R.id.profileFragment)
        assertEquals("Kazakhstan", field("Country").text.toString())

        // Saved from the form's new view, then back where the profile was opened from.
        screen().findViewById<View>(R.id.vBtnSave).performClick()
        // Saving returns to settings, where the profile was opened from.
        waitFor(R.id.settingsFragment)
        // The profile is read back from the server, not from the screen.
        val saved = runBlocking { koinGet<ApiService>().getProfile() }.body()!!
        assertEquals(listOf("Ivan Sidorov", "ivan@mail.example", "Kazakhstan", "Almaty"), listOf(saved.fullName, saved.email, saved.country.name, saved.city))
        activity.onBackPressedDispatcher.onBackPressed()
        waitFor(R.id.menuFragment)
        // The menu shows the new name once it has loaded it again.
        waitUntil { "Ivan Sidorov" in screen().shownTexts() }
    }

    @Test
    fun supportMessageGoesWithTheChosenTopicAndARefusalIsNoSuccess() {
        openFromMenu("Support")
        waitFor(R.id.supportFragment)
        // The email is filled in from the profile, and the subject is set to a default topic once
        // the topics arrive.
        assertEquals("ivan@example.com", field("Email").text.toString())
        waitUntil { field("Subject").text.toString() == "A transfer" }
        val send = screen().findViewById<View>(R.id.vBtnSendMessage)
        // With no message the send button stays disabled.
        assertFalse(send.isEnabled)
        // Masking with TYPE_MASK_VARIATION keeps only the variation bits, so this checks that the
        // message field is not an email field.
        assertNotEquals(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, field("Message").inputType and InputType.TYPE_MASK_VARIATION)

        field("Subject").performClick()
        idle()
        // Tapping Subject opens the topics as the only child fragment of the support screen.
        val topics = shownFragment().childFragmentManager.fragments.single() as SupportTopicsFragment
        waitUntil { "Login and account" in topics.requireView().shownTexts() }
        tap("Login and account", topics.requireView())
        waitUntil { field("Subject").text.toString() == "Login and account" }

        // An email without @ keeps send disabled even with a message typed.
        type("Email", "ivan.example.com")
        type("Message", "I cannot log in on my new phone")
        assertFalse(send.isEnabled)
        type("Email", "ivan@mail.example")
        assertTrue(send.isEnabled)

        // Blank to the server, which refuses it: no success, the screen stays.
        type("Message", "   ")
        // The blank message is sent and the server answers 400.
        send.performClick()
        waitUntil { server.handled.any { it.endsWith("POST /api/v1/support/help -> 400") } }
        // The sleep and idle give the refusal time to reach the screen before the test checks that
        // no success dialog appeared.
        Thread.sleep(500)
        idle()
        assertFalse(ShadowDialog.getLatestDialog() is AlertDialog)
        type("Message", "I cannot log in on my new phone")
        send.performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The success text is read from the dialog's own window.
        assertTrue(activity.getString(R.string.support_success_message) in dialog.window!!.decorView.shownTexts())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor(R.id.menuFragment)
        // The server keeps only the accepted message, with the profile's name, the typed email and
        // the chosen topic.
        assertEquals(
            listOf("from Ivan Petrov <ivan@mail.example>, topic \"Login and account\": I cannot log in on my new phone"),
            server.supportMessages()
        )
    }
}
