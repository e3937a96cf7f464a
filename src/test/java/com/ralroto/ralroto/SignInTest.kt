/*
 * Drives the app's sign-in journeys end to end against the test server: requesting and verifying
 * an SMS code, creating a PIN, filling the profile, unlocking with the PIN or with biometrics, and
 * the headers and token renewal that requests carry. Each test starts from AppTest's fresh state.
 * Results are read from three places: the screen shown, the stored SharedPreferences and UserInfo
 * values, and what the server itself answers. Helpers at the end find views on the shown screen,
 * close error dialogs, reopen the app and tap list rows by their text.
 */
package com.ralroto.ralroto

import android.content.DialogInterface
import android.content.SharedPreferences
import android.hardware.biometrics.BiometricManager
import android.hardware.biometrics.BiometricPrompt
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.chaos.view.PinView
import com.google.android.material.textfield.TextInputLayout
import com.ralroto.ralroto.data.local.UserInfo
import com.ralroto.ralroto.data.model.auth.UpdateTokenRequest
import com.ralroto.ralroto.data.service.ApiService
import com.ralroto.ralroto.data.service.AuthService
import com.ralroto.ralroto.di.RetrofitProvider
import com.ralroto.ralroto.extensions.sha256
import com.ralroto.ralroto.pin.BiometricParams
import com.ralroto.ralroto.pin.createpin.CreatePinViewModel
import com.ralroto.ralroto.pin.inputpin.InputPinCodeViewModel
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowDialog
import retrofit2.HttpException
import java.security.KeyStore
import java.security.Security

/** Logging in by phone and SMS code, registration, the PIN, and the session behind every request. */
@RunWith(RobolectricTestRunner::class)
class SignInTest : AppTest() {

    /**
     * It is read through Koin on each use, so it is the SharedPreferences instance the running app
     * writes its accessToken and pin_is_enabled keys to.
     */
    private val storage get() = koinGet<SharedPreferences>()
    /**
     * Must equal the ANDROID_ID that AppTest writes before each test, because the server checks
     * the device's requests against it.
     */
    private val deviceId = "3f2a9c1d5e7b8a60"

    @Test
    fun phoneLoginWithAPickedCountryAsksForACode() {
        UserInfo.firstOpen = false
        launch()
        waitFor(R.id.authLoginFragment)
        view<View>(R.id.vCodeEditText).performClick()
        waitFor(R.id.countrySearchFragment)
        clickRowWithText("Uzbekistan")
        waitFor(R.id.authLoginFragment)
        // The code field fills in from the picked country only after the result is delivered back,
        // hence the wait.
        waitUntil { view<TextView>(R.id.vCodeEditText).text.toString() == "+998" }

        // Five national digits are too short: the field shows the format error, and no code is
        // requested for the full number 99890123.
        view<EditText>(R.id.vPhoneEditText).setText("90123")
        view<View>(R.id.vButtonConfirm).performClick()
        assertEquals(activity.getString(R.string.invalid_phone_format_error), view<TextInputLayout>(R.id.vPhoneInputLayout).error)
        assertNull(server.sms.lastCode("99890123"))

        view<EditText>(R.id.vPhoneEditText).setText("901234567")
        view<View>(R.id.vButtonConfirm).performClick()
        waitFor(R.id.authVerifyFragment)
        // The server keys the codes it sends by the full number, the dial code followed by the
        // national digits.
        assertTrue(server.sms.lastCode("998901234567") != null)
        assertEquals("We sent an SMS code to +998901234567", view<TextView>(R.id.vVerifySubtitle).text.toString())

        // With the server out of reach the login screen says so.
        activity.onBackPressedDispatcher.onBackPressed()
        waitFor(R.id.authLoginFragment)
        // With the server stopped, the next request fails at the network, and the app shows its
        // internet error.
        server.stop()
        view<EditText>(R.id.vPhoneEditText).setText("901234567")
        view<View>(R.id.vButtonConfirm).performClick()
        assertEquals(activity.getString(R.string.internet_error), closeDialog())
    }

    @Test
    fun wrongSmsCodeIsRefusedAndTheRightOneStoresTheTokens() {
        UserInfo.firstOpen = false
        launch()
        requestCode("9161234567")
        val code = server.sms.lastCode("79161234567")!!
        // Picks a code that surely differs from the one sent: if the server sent 0000, the test
        // enters 1111.
        enterCode(if (code == "0000") "1111" else "0000")
        assertEquals("Wrong code", closeDialog())
        // A refused code stores no access token.
        assertEquals("", storage.getString("accessToken", ""))

        enterCode(code)
        waitFor(R.id.createPinFragment)
        assertTrue(storage.getString("accessToken", "")!!.isNotEmpty())
        assertTrue(UserInfo.refreshToken != null)
        assertFalse(UserInfo.isProfileFilled)
        // The stored token is the server's: it knows the user, who has no profile yet.
        assertEquals(404, runBlocking { koinGet<ApiService>().getProfile() }.code())
    }

    @Test
    fun newUserCreatesAPinThenFillsTheProfileAndReachesHome() {
        UserInfo.firstOpen = false
        launch()
        requestCode("9161234567")
        enterCode(server.sms.lastCode("79161234567")!!)
        waitFor(R.id.createPinFragment)
        // Four digits complete the PIN view, which submits on its own without a button press; a
        // new user then goes to registration rather than home.
        view<PinView>(R.id.vPin).setText("2580")
        waitFor(R.id.registrationFragment)

        mapOf(
            R.id.vNameSurnameEditText to "Anna Berg", R.id.vEmailEditText to "anna@example.com",
            R.id.vCityEditText to "Yerevan", R.id.vZipCodeEditText to "0010", R.id.vAddressEditText to "Abovyan 1"
        ).forEach { (id, text) -> view<EditText>(id).setText(text) }
        // idle() runs the text watchers so isFormValid is recomputed; the five text fields alone
        // must not enable the button.
        idle()
        assertFalse(view<View>(R.id.vBtnRegister).isEnabled)
        // The country chosen last completes the form.
        view<View>(R.id.vCountryEditText).performClick()
        waitFor(R.id.countrySearchFragment)
        clickRowWithText("Armenia")
        waitFor(R.id.registrationFragment)
        waitUntil { view<View>(R.id.vBtnRegister).isEnabled }
        assertEquals("Armenia", view<TextView>(R.id.vCountryEditText).text.toString())

        view<View>(R.id.vBtnRegister).performClick()
        waitFor(R.id.MainFragment)
        assertTrue(UserInfo.isProfileFilled)
        // The profile is read back from the server with the app's stored token, which confirms
        // each field was sent under the right name.
        val profile = runBlocking { koinGet<ApiService>().getProfile() }.body()!!
        assertEquals(listOf("Anna Berg", "anna@example.com", "Armenia", "Yerevan", "0010", "Abovyan 1"),
            listOf(profile.fullName, profile.email, profile.country.name, profile.city, profile.zipCode, profile.address))
    }

    @Test
    fun returningUserCreatesAPinTheServerKeepsForTheDevice() {
        signInToHome(pin = "1234")
        // With no back stack entry, back from home cannot return to the PIN screen.
        assertNull(navController.previousBackStackEntry)
        assertTrue(storage.getBoolean("pin_is_enabled", false))
        // The stand-in checks the PIN's hash it was given for this device: another PIN is refused.
        val refused = runCatching {
            runBlocking { koinGet<AuthService>().refreshToken(UpdateTokenRequest(UserInfo.refreshToken, deviceId, "4321".sha256())) }
        }.exceptionOrNull()
        // The server answers 403 to a PIN hash that does not match the one it holds for this
        // device.
        assertEquals(403, (refused as HttpException).code())
    }

    @Test
    fun refusedDeviceKeepsNoPinAndACancelledBiometricPromptGoesOn() {
        // Lets biometrics be offered, so the biometric switch is shown on create PIN.
        Shadow.extract<ShadowBiometricManager>(RuntimeEnvironment.getApplication().getSystemService(BiometricManager::class.java))
            .setCanAuthenticate(true)
        openCreatePin()
        // A device that gives no id is refused by the server: nothing is saved and the PIN is asked again.
        Settings.Secure.putString(activity.contentResolver, Settings.Secure.ANDROID_ID, "")
        view<PinView>(R.id.vPin).setText("1234")
        // The dialog shows the server's message, and afterwards the PIN field is emptied for
        // another try.
        assertEquals("No device id", closeDialog())
        assertFalse(storage.getBoolean("pin_is_enabled", false))
        assertEquals("", view<PinView>(R.id.vPin).text.toString())

        // Restoring the device id lets the next attempt succeed.
        Settings.Secure.putString(activity.contentResolver, Settings.Secure.ANDROID_ID, deviceId)
        assertTrue(view<View>(R.id.vBiometricsContainer).isShown)
        view<Switch>(R.id.vBiometricsSwitch).isChecked = true
        view<PinView>(R.id.vPin).setText("1234")
        // runCatching counts a failed prompt lookup as no prompt yet.
        waitUntil { runCatching { ShadowBiometricPrompt.getCurrentPrompt() }.getOrNull() != null }
        // A user cancel still saves the PIN and reaches home, but leaves biometrics off.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Cancelled")
        waitFor(R.id.MainFragment)
        assertTrue(storage.getBoolean("pin_is_enabled", false))
        assertFalse(UserInfo.useBiometric)
    }

    @Test
    fun aBiometricKeyTheKeystoreCannotMakeLeavesThePinAndGoesOn() {
        Shadow.extract<ShadowBiometricManager>(RuntimeEnvironment.getApplication().getSystemService(BiometricManager::class.java))
            .setCanAuthenticate(true)
        openCreatePin()
        view<Switch>(R.id.vBiometricsSwitch).isChecked = true
        // The device's keystore makes no biometric key (as with no secure lock screen set up).
        val keystore = Security.getProvider("AndroidKeyStore")
        // The stored key is deleted and the provider removed, so making the biometric key during
        // PIN setup fails.
        KeyStore.getInstance("AndroidKeyStore").apply { load(null) }.deleteEntry("biometric_key")
        Security.removeProvider("AndroidKeyStore")
        // A crash of the app's main thread is told to its handler (the device would close the app).
        val crashes = mutableListOf<Throwable>()
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            // A failure to make the key must not reach the main thread's handler. The provider and
            // handler are put back in finally, so later tests see the keystore again.
            view<PinView>(R.id.vPin).setText("1234")
            waitFor(R.id.MainFragment)
        } finally {
            Security.addProvider(keystore)
            Thread.currentThread().uncaughtExceptionHandler = null
        }
        assertEquals(emptyList<Throwable>(), crashes)
        assertTrue(storage.getBoolean("pin_is_enabled", false))
        assertFalse(UserInfo.useBiometric)
    }

    @Test
    fun biometricsEnrolledWithTheNewPinUnlockTheAppNextTime() {
        Shadow.extract<ShadowBiometricManager>(RuntimeEnvironment.getApplication().getSystemService(BiometricManager::class.java))
            .setCanAuthenticate(true)
        openCreatePin()
        view<Switch>(R.id.vBiometricsSwitch).isChecked = true
        view<PinView>(R.id.vPin).setText("1234")
        // The view model comes from the shown fragment's own store, so it is the instance the
        // screen uses, holding the prompt's params and callback.
        val creating = ViewModelProvider(shownFragment()).get(CreatePinViewModel::class.java)
        touchSensor(creating.biometricParams, creating.authenticationCallback)
        waitFor(R.id.MainFragment)
        assertTrue(UserInfo.useBiometric)

        // After reopening, a successful biometric unlock renews the session, so the refresh token
        // differs from before.
        reopen()
        waitFor(R.id.inputPinCodeFragment)
        val refresh = UserInfo.refreshToken
        val unlocking = ViewModelProvider(shownFragment()).get(InputPinCodeViewModel::class.java)
        touchSensor(unlocking.biometricParams, unlocking.authenticationCallback)
        waitFor(R.id.MainFragment)
        assertNotEquals(refresh, UserInfo.refreshToken)
    }

    /**
     * The user touches the sensor while the app's prompt shows: the device hands the prompt's own
     * cipher back to the app's callback (Robolectric's prompt answers without it).
     */
    private fun touchSensor(params: LiveData<BiometricParams>, callback: androidx.biometric.BiometricPrompt.AuthenticationCallback) {
        // Waits for the prompt first, so that params holds the crypto object the prompt was shown
        // with.
        waitUntil { runCatching { ShadowBiometricPrompt.getCurrentPrompt() }.getOrNull() != null }
        // AuthenticationResult's constructor is opened by reflection and given the prompt's
        // CryptoObject and the biometric result type, as the device would pass them.
        val result = androidx.biometric.BiometricPrompt.AuthenticationResult::class.java
            .getDeclaredConstructor(androidx.biometric.BiometricPrompt.CryptoObject::class.java, Int::class.java)
            .apply { isAccessible = true }
            .newInstance(params.value!!.cryptoObject, androidx.biometric.BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC)
        callback.onAuthenticationSucceeded(result)
        // The session is cancelled after the callback, so no prompt stays current for later
        // lookups.
        ShadowBiometricPrompt.cancelCurrentSession()
    }

    @Test
    fun onlyTheRightPinUnlocksAndForgottenPinLogsOut() {
        signInToHome(pin = "1234")
        reopen()
        waitFor(R.id.inputPinCodeFragment)
        // A wrong PIN clears the field and stays on the unlock screen.
        view<PinView>(R.id.vPin).setText("9999")
        waitUntil { view<PinView>(R.id.vPin).text.isNullOrEmpty() }
        assertEquals(R.id.inputPinCodeFragment, currentDestination)

        // The right PIN renews the session, which gives a new refresh token.
        val refresh = UserInfo.refreshToken
        view<PinView>(R.id.vPin).setText("1234")
        waitFor(R.id.MainFragment)
        assertNotEquals(refresh, UserInfo.refreshToken)

        reopen()
        waitFor(R.id.inputPinCodeFragment)
        // Forgetting the PIN asks for confirmation. Confirming clears the access token, the PIN
        // flag and the refresh token, and returns to login.
        view<View>(R.id.vRememberButton).performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor(R.id.authLoginFragment)
        assertEquals("", storage.getString("accessToken", ""))
        assertFalse(storage.getBoolean("pin_is_enabled", false))
        assertNull(UserInfo.refreshToken)
    }

    @Test
    fun requestsCarryTheHeadersAnExpiredTokenIsRenewedOnceAndAnEndedSessionLogsOut() {
        UserInfo.language = "ru"
        UserInfo.appTheme = AppCompatDelegate.MODE_NIGHT_YES
        openCreatePin()
        // The app's own client and interceptor, watched where the requests leave for the network.
        val sent = mutableListOf<Request>()
        // A network interceptor sees each request as it is sent, after the app's own interceptors
        // have added their headers and token.
        val client = koinGet<OkHttpClient>().newBuilder().addNetworkInterceptor { sent += it.request(); it.proceed(it.request()) }.build()
        // Retrofit is built on the watched client, so these calls run through the app's client
        // setup without going through the UI.
        val api = RetrofitProvider.provideRetrofit(client).create(ApiService::class.java)
        fun access() = storage.getString("accessToken", "")!!

        runBlocking { api.getProfile() }
        // The language and theme headers follow the UserInfo values set at the top of the test.
        assertEquals(
            listOf("Bearer ${access()}", "ru", "android 1.0.1", "dark"),
            listOf("Authorization", "Accept-Language", "X-App-Version", "X-App-Theme").map { sent.single().header(it) }
        )

        val expired = access()
        // After expiry, the first request goes out with the old token, and the app renews the
        // token once and repeats the request: exactly two requests leave.
        server.expireAccessTokens()
        sent.clear()
        runBlocking { api.getProfile() }
        assertNotEquals(expired, access())
        assertEquals(listOf("Bearer $expired", "Bearer ${access()}"), sent.map { it.header("Authorization") })

        // The session renewed elsewhere leaves this app's refresh token behind: it is logged out.
        runBlocking { koinGet<AuthService>().refreshToken(UpdateTokenRequest(UserInfo.refreshToken, deviceId, null)) }
        // The next renewal is refused, so the failed request is ignored and the app clears both
        // tokens and returns to login.
        server.expireAccessTokens()
        runCatching { runBlocking { api.getProfile() } }
        waitFor(R.id.authLoginFragment)
        assertEquals("", access())
        assertNull(UserInfo.refreshToken)
    }

    /**
     * Submits a national number with the default dial code and waits for the verification screen.
     */
    private fun requestCode(nationalNumber: String) {
        waitFor(R.id.authLoginFragment)
        view<EditText>(R.id.vPhoneEditText).setText(nationalNumber)
        view<View>(R.id.vButtonConfirm).performClick()
        waitFor(R.id.authVerifyFragment)
    }

    private fun enterCode(code: String) {
        view<EditText>(R.id.vOtpEditText).setText(code)
        view<View>(R.id.vButtonConfirm).performClick()
    }

    /** The message of the error dialog once it shows; it is then closed with its button. */
    private fun closeDialog(): String {
        // ShadowDialog keeps the most recent dialog, and requiring isShowing skips one that is
        // already closed.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val message = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        return message
    }
}

/** A view of the screen shown now. */
internal fun <T : View> AppTest.view(id: Int): T = shownFragment().requireView().findViewById(id)

/** Closes the app and opens it again, as a returning user does. */
internal fun AppTest.reopen() {
    // The old activity goes through pause, stop and destroy before a new one launches, so the
    // splash routes it as a new start with the stored data.
    app.pause().stop().destroy()
    launch()
}

/** Taps the row of the shown screen's list that holds [text], once the list shows it. */
internal fun AppTest.clickRowWithText(text: String) {
    // A view holds the text if it is a TextView with exactly that text, or a group with any such
    // descendant, checked recursively.
    fun View.holds(): Boolean = this is TextView && this.text.toString() == text ||
        this is ViewGroup && (0 until childCount).any { getChildAt(it).holds() }
    var row: View? = null
    // Only rows already laid out are searched, so the list is polled until the row appears; a row
    // scrolled off-screen is never found.
    waitUntil {
        val list = view<RecyclerView>(R.id.vRecyclerView)
        row = (0 until list.childCount).map(list::getChildAt).firstOrNull { it.holds() }
        row != null
    }
    row!!.performClick()
    idle()
}
