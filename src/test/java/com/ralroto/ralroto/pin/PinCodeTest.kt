package com.ralroto.ralroto.pin

import android.app.Application
import android.content.SharedPreferences
import android.os.Looper
import android.provider.Settings
import androidx.biometric.BiometricManager
import androidx.test.core.app.ApplicationProvider
import com.chibatching.kotpref.Kotpref
import com.google.crypto.tink.Aead
import com.ralroto.ralroto.core.StringsProviderImpl
import com.ralroto.ralroto.core.repository.BiometricRepository
import com.ralroto.ralroto.core.repository.DeviceRepository
import com.ralroto.ralroto.data.local.UserInfo
import com.ralroto.ralroto.data.model.auth.UpdateTokenRequest
import com.ralroto.ralroto.data.model.auth.UpdateTokenResponse
import com.ralroto.ralroto.data.repository.LogoutRepository
import com.ralroto.ralroto.data.service.ApiService
import com.ralroto.ralroto.data.service.AuthService
import com.ralroto.ralroto.di.securityModule
import com.ralroto.ralroto.extensions.sha256
import com.ralroto.ralroto.fakeService
import com.ralroto.ralroto.pin.createpin.CreatePinRepository
import com.ralroto.ralroto.pin.createpin.CreatePinRequest
import com.ralroto.ralroto.pin.createpin.CreatePinViewModel
import com.ralroto.ralroto.pin.inputpin.InputPinCodeRepository
import com.ralroto.ralroto.pin.inputpin.InputPinCodeViewModel
import com.ralroto.ralroto.stubs.device.installAndroidKeyStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PinCodeTest {

    private val application: Application = ApplicationProvider.getApplicationContext()

    @After
    fun tearDown() = stopKoin()

    @Test
    fun createdPinUnlocksOnlyWithTheSamePin() {
        installAndroidKeyStore()
        val koin = startKoin { androidContext(application); modules(securityModule) }.koin
        val storage = koin.get<SharedPreferences>()
        val aead = koin.get<Aead>()
        Kotpref.init(application)
        UserInfo.isProfileFilled = false
        UserInfo.refreshToken = "refresh-1"
        Settings.Secure.putString(application.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        val deviceRepository = DeviceRepository(application)
        val biometricRepository = BiometricRepository(BiometricManager.from(application), storage, StringsProviderImpl(application))

        var registered: Any? = null
        val apiService = fakeService<ApiService> { _, body -> registered = body; Response.success(Any()) }
        val createPin = CreatePinViewModel(CreatePinRepository(apiService), storage, aead, biometricRepository, deviceRepository)
        createPin.onPinChanged("1234")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(CreatePinRequest("device-1", "1234".sha256()), registered)
        assertEquals(false, createPin.navigateToNextStep.value?.contentIfNotHandled)

        var refreshed: Any? = null
        val authService = fakeService<AuthService> { _, body -> refreshed = body; UpdateTokenResponse("access-2", "refresh-2") }
        val inputPin = InputPinCodeViewModel(
            storage, aead, InputPinCodeRepository(authService, storage, deviceRepository),
            biometricRepository, LogoutRepository(storage)
        )
        inputPin.onPinChanged("4321")
        assertEquals(AuthenticationState.INVALID_AUTHENTICATION, inputPin.authenticationState.value)
        assertNull(refreshed)

        UserInfo.isProfileFilled = true
        inputPin.onPinChanged("1234")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(UpdateTokenRequest("refresh-1", "device-1", "1234".sha256()), refreshed)
        assertEquals(AuthenticationState.AUTHENTICATED(true), inputPin.authenticationState.value)
        assertEquals("access-2", storage.getString("accessToken", null))
        assertEquals("refresh-2", UserInfo.refreshToken)
    }
}
