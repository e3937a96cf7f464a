/*
 * Robolectric UI tests of the settings screens, reached through the menu. choose opens a setting's
 * sheet, picks a row and saves, then waits until a new activity instance shows settings again. The
 * language and theme test checks the applied night mode, the locale and the translated texts. The
 * security test fakes biometric support and checks that the biometrics switch depends on a stored
 * "key" value, and that changing the PIN logs the user out.
 */
package com.ralroto.ralroto.settings

import android.content.DialogInterface
import android.content.SharedPreferences
import android.content.res.Configuration
import android.hardware.biometrics.BiometricManager
import android.os.Looper
import android.widget.Switch
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import com.ralroto.ralroto.AppTest
import com.ralroto.ralroto.R
import com.ralroto.ralroto.data.local.UserInfo
import com.ralroto.ralroto.main.openFromMenu
import com.ralroto.ralroto.main.screen
import com.ralroto.ralroto.main.shownTexts
import com.ralroto.ralroto.main.tap
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowDialog

/** The language and theme settings, and the security settings. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp")
class SettingsJobsTest : AppTest() {

    /** Picks [row] in the sheet that [setting] opens and saves it; the app restarts its screen in it. */
    private fun choose(setting: String, row: String) {
        // Keeps the current activity so the wait below can tell when it has been replaced.
        val before = activity
        tap(setting)
        // The sheet is the last child fragment, and its rows and save button are tapped within its
        // own view.
        val sheet = shownFragment().childFragmentManager.fragments.last().requireView()
        tap(row, sheet)
        tap(activity.getString(R.string.settings_system_save), sheet)
        // Advances the main looper 700 ms so that work posted with a delay after saving has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        waitUntil { activity !== before && currentDestination == R.id.settingsFragment }
    }

    @Test
    fun languageAndThemeChangesRestartTheScreenInThem() {
        openFromMenu("Settings")
        waitFor(R.id.settingsFragment)
        // Before any change, the language is English and the theme is Auto.
        waitUntil { screen().shownTexts() == listOf("Settings", "Profile", "Security", "Language", "English", "Theme", "Auto") }

        choose("Theme", "Dark")
        // Choosing Dark sets the app-wide default night mode, and the new activity's configuration
        // is in night mode.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertEquals(Configuration.UI_MODE_NIGHT_YES, activity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
        waitUntil { screen().shownTexts().last() == "Dark" }

        choose("Language", "Русский")
        // The new activity's first locale is Russian, and its texts follow.
        assertEquals("ru", activity.resources.configuration.locales[0].language)
        waitUntil { screen().shownTexts() == listOf("Настройки", "Профиль", "Безопасность", "Язык", "Русский", "Тема", "Тёмная") }
        activity.onBackPressedDispatcher.onBackPressed()
        waitFor(R.id.menuFragment)
        // The server log starts each line with the request's language, so this shows the profile
        // request was sent in Russian.
        waitUntil { server.handled.any { it.startsWith("ru GET /api/v1/users/profile") } }
    }

    @Test
    fun changePinLogsOutAndTheBiometricsSwitchTurnsBiometricUnlockOnAndOff() {
        // The shadow reports that biometrics can authenticate, which the switch needs in order to
        // be shown.
        Shadow.extract<ShadowBiometricManager>(RuntimeEnvironment.getApplication().getSystemService(BiometricManager::class.java))
            .setCanAuthenticate(true)
        openFromMenu("Settings", "Security")
        waitFor(R.id.securitySettingsFragment)
        val switch = screen().findViewById<Switch>(R.id.vSwitchTouchId)
        assertTrue(switch.isShown)
        assertFalse(switch.isChecked)

        // The PIN was made without biometrics: turning them on asks to set the PIN again.
        switch.performClick()
        idle()
        // The switch stays off and the stored flag stays false until the PIN is set again.
        assertFalse(switch.isChecked)
        assertFalse(UserInfo.useBiometric)
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(activity.getString(R.string.change_pin_message) in ask.window!!.decorView.shownTexts())
        // Declining leaves the switch off.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()

        // With the key a PIN made with biometrics leaves, the switch turns them on and off.
        koinGet<SharedPreferences>().edit().putString("key", "MTIzNA==").commit()
        switch.performClick()
        idle()
        // Each click now turns biometrics on and then off, and the switch and the stored flag
        // always agree.
        assertTrue(switch.isChecked && UserInfo.useBiometric)
        switch.performClick()
        idle()
        assertFalse(switch.isChecked || UserInfo.useBiometric)

        tap(activity.getString(R.string.change_pin))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming a PIN change ends the session and opens the phone login.
        waitFor(R.id.authLoginFragment)
        assertNull(UserInfo.refreshToken)
    }
}
