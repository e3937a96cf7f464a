/*
 * Runs the app from a cold start through AppTest and checks where the splash routes. A first start
 * lands on language setup with nothing behind it. The setup saves language and theme into
 * UserInfo, applies them to the activity's configuration, and ends at login after onboarding. Two
 * tests set a released version on the test server: a required one takes over the login flow, and
 * an optional one shows as a sheet on home. Both must open the store.
 */
package com.ralroto.ralroto

import android.content.res.Configuration
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.viewpager2.widget.ViewPager2
import com.ralroto.ralroto.data.local.UserInfo
import com.ralroto.ralroto.update.UpdateDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The app's start (MainActivity with the real Application and Koin modules, routed by the splash),
 * the first-run setup, and the updates the server asks for.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest : AppTest() {

    /**
     * The exact data string that both update buttons must start an activity with.
     */
    private val store = "market://details?id=com.ralroto.ralroto"

    @Test
    fun firstStartOpensLanguageSetupWithNoSplashBehind() {
        launch()
        waitFor(R.id.LanguageSetupFragment)
        assertNull(navController.previousBackStackEntry)
    }

    @Test
    fun firstRunSavesLanguageAndThemeThenShowsOnboardingAndLogin() {
        launch()
        waitFor(R.id.LanguageSetupFragment)
        clickRowWithText("Русский")
        view<View>(R.id.vNextButton).performClick()
        // The test waits on both the destination and the locale, so the language is known to be
        // applied to the activity and not only stored.
        waitUntil { currentDestination == R.id.ThemeSetupFragment && activity.resources.configuration.locales[0].language == "ru" }
        assertEquals("ru", UserInfo.language)

        clickRowWithText(activity.getString(R.string.dark_theme))
        view<View>(R.id.vNextButton).performClick()
        waitUntil {
            currentDestination == R.id.OnBoardingFragment &&
                activity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
        }
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, UserInfo.appTheme)

        fun title() = view<TextView>(R.id.vTitle).text.toString()
        // The first page's title is in Russian, which shows the language choice reached
        // onboarding.
        waitUntil { title() == "Отправляйте деньги" }
        view<ViewPager2>(R.id.vPager).currentItem = 1
        waitUntil { title() == activity.getString(R.string.onboarding_title_2) }
        view<View>(R.id.vSkip).performClick()
        waitFor(R.id.authLoginFragment)
        assertFalse(UserInfo.firstOpen)
        // With no back stack entry, back from login cannot return to onboarding or setup.
        assertNull(navController.previousBackStackEntry)
    }

    @Test
    fun anAppTheServerNoLongerServesCanOnlyGoToTheStore() {
        // The force update screen is expected after a phone number is submitted, not at launch.
        server.releaseAppVersion("1.2.0", required = true)
        UserInfo.firstOpen = false
        launch()
        waitFor(R.id.authLoginFragment)
        view<EditText>(R.id.vPhoneEditText).setText("9161234567")
        view<View>(R.id.vButtonConfirm).performClick()
        waitFor(R.id.forceUpdateFragment)
        assertNull(navController.previousBackStackEntry)
        assertEquals(activity.getString(R.string.new_app_version, "1.2.0"), view<TextView>(R.id.vAdditionalInfo).text.toString())
        view<View>(R.id.vBtnUpdate).performClick()
        assertEquals(store, shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun aNewerVersionIsOfferedOnHome() {
        server.releaseAppVersion("1.2.0")
        signInToHome()
        var sheet: UpdateDialogFragment? = null
        // The sheet is looked up by its tag among the home fragment's child fragments, and the
        // wait ends only once its view exists.
        waitUntil {
            sheet = shownFragment().childFragmentManager.findFragmentByTag("UpdateDialogFragment") as UpdateDialogFragment?
            sheet?.view != null
        }
        val version = sheet!!.requireView().findViewById<TextView>(R.id.vVersion)
        assertEquals(activity.getString(R.string.new_app_version, "1.2.0"), version.text.toString())
        sheet!!.requireView().findViewById<View>(R.id.vBtnUpdate).performClick()
        assertEquals(store, shadowOf(activity).nextStartedActivity.dataString)
    }
}
