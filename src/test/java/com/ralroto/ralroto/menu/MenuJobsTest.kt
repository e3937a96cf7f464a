/*
 * Robolectric UI tests of the menu, opened through openFromMenu, which signs in, taps the menu
 * icon and then taps any entries given. They check the menu's texts, where each entry leads, that
 * logout clears the stored session, and that the about screen links to the store.
 */
package com.ralroto.ralroto.menu

import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import androidx.appcompat.app.AlertDialog
import com.ralroto.ralroto.AppTest
import com.ralroto.ralroto.R
import com.ralroto.ralroto.data.local.UserInfo
import com.ralroto.ralroto.detaildialog.StaticBottomSheetDialog
import com.ralroto.ralroto.main.openFromMenu
import com.ralroto.ralroto.main.screen
import com.ralroto.ralroto.main.shownTexts
import com.ralroto.ralroto.main.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The menu, logging out, and the about-the-app screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp")
class MenuJobsTest : AppTest() {

    @Test
    fun menuShowsTheNameAndEachEntryOpensItsScreenOrSheet() {
        openFromMenu()
        // Waits for the user's name before comparing the whole list, so the full list is never
        // compared before the name is shown.
        waitUntil { "Ivan Petrov" in screen().shownTexts() }
        assertEquals(
            listOf("Menu", "Ivan Petrov", "My cards", "Favourite transfers", "Transfers", "Transfers to Visa cards",
                "Settings", "Support", "About the app", "Log out", "Version 1.0.1"),
            screen().shownTexts()
        )
        // Each entry leads to its own destination, and Back returns to the menu so the next entry
        // can be tapped.
        listOf(
            "My cards" to R.id.cardsFragment, "Favourite transfers" to R.id.favoriteTransactionsFragment,
            "Transfers" to R.id.transactionsFragment, "Settings" to R.id.settingsFragment,
            "Support" to R.id.supportFragment, "About the app" to R.id.aboutAppFragment
        ).forEach { (entry, destination) ->
            tap(entry)
            waitFor(destination)
            activity.onBackPressedDispatcher.onBackPressed()
            waitFor(R.id.menuFragment)
        }
        // The Visa entry opens a static sheet over the menu rather than a new destination.
        tap(activity.getString(R.string.visa_title))
        val sheet = shownFragment().childFragmentManager.fragments.single() as StaticBottomSheetDialog
        waitUntil { activity.getString(R.string.visa_description) in sheet.requireView().shownTexts() }
    }

    @Test
    fun logOutAfterConfirmingClearsTheSessionAndOpensThePhoneLogin() {
        openFromMenu()
        tap(activity.getString(R.string.logout))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor(R.id.authLoginFragment)
        // Logging out clears the refresh token and removes the access token key from the
        // preferences Koin provides.
        assertNull(UserInfo.refreshToken)
        assertFalse(koinGet<SharedPreferences>().contains("accessToken"))
    }

    @Test
    fun aboutShowsTheVersionAndLeaveAReviewOpensTheStore() {
        openFromMenu("About the app")
        waitFor(R.id.aboutAppFragment)
        // The exact texts the about screen shows, in layout order.
        assertEquals(listOf("About the app", "RalroTo", "Version 1.0.1", "Leave a review"), screen().shownTexts())
        tap(activity.getString(R.string.leave_review))
        // nextStartedActivity takes the intent the activity last started, which here is the store
        // link.
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // The link is the store's details page for the app's package id.
        assertEquals("https://play.google.com/store/apps/details?id=com.ralroto.ralroto", store.dataString)
    }
}
