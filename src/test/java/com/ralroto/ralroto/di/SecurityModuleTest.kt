package com.ralroto.ralroto.di

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

import androidx.biometric.BiometricPrompt
import androidx.test.core.app.ApplicationProvider

import com.chibatching.kotpref.Kotpref
import com.google.crypto.tink.Aead
import com.ralroto.ralroto.core.StringsProviderImpl
import com.ralroto.ralroto.core.repository.BiometricRepository
import com.ralroto.ralroto.stubs.device.installAndroidKeyStore

import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.Koin
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SecurityModuleTest {

    private val application: Application = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() = installAndroidKeyStore()

    @After
    fun tearDown() = stopKoin()

    private fun startSecurityModule(): Koin = startKoin {
        androidContext(application)
        modules(securityModule)
    }.koin

    @Test
    fun encryptedPreferencesAndPinAeadKeepTheirSecretsAcrossRestart() {
        val pin = "1234".toByteArray()
        val salt = "salt".toByteArray()
        val first = startSecurityModule()
        first.get<SharedPreferences>().edit().putString("token", "access-token").commit()
        val encryptedPin = first.get<Aead>().encrypt(pin, salt)
        stopKoin()

        val second = startSecurityModule()
        assertEquals("access-token", second.get<SharedPreferences>().getString("token", null))
        assertArrayEquals(pin, second.get<Aead>().decrypt(encryptedPin, salt))
        val stored = application.getSharedPreferences("main_storage", Context.MODE_PRIVATE).all
        assertFalse(stored.containsKey("token"))
        assertFalse(stored.values.any { it.toString().contains("access-token") })
    }

    @Test
    fun biometricUnlockCipherDecryptsWhatEnrolmentEncrypted() {
        val koin = startSecurityModule()
        Kotpref.init(application)
        val repository = BiometricRepository(koin.get(), koin.get(), StringsProviderImpl(application))
        val enrolment = repository.enableBiometric(object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) = fail(errString.toString())
        })
        val pinKey = ByteArray(32) { it.toByte() }
        val encryptedPinKey = enrolment.cryptoObject.cipher!!.doFinal(pinKey)

        val unlock = repository.enableBiometric()
        assertArrayEquals(pinKey, unlock.cryptoObject.cipher!!.doFinal(encryptedPinKey))
    }
}
