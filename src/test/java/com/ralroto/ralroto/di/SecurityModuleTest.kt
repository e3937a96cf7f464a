/*
 * Starts the Koin security module twice in one Robolectric process, stopping Koin in between as a
 * new process would, and checks that secrets written after the first start can be read after the
 * second. The test writes an encrypted SharedPreferences value and encrypts a PIN with the
 * module's Aead, then reads both back. The Android keystore stub is installed before each test,
 * and Koin is stopped after each one. The plain preferences file is then read directly to check
 * that neither the key nor the value appears in readable form.
 */
package com.ralroto.ralroto.di

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

import androidx.test.core.app.ApplicationProvider

import com.google.crypto.tink.Aead
import com.ralroto.ralroto.stubs.device.installAndroidKeyStore

import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
// The job tests reopen the app in one process; this one starts the module again, as a new process does.
class SecurityModuleTest {

    private val application: Application = ApplicationProvider.getApplicationContext()

    /**
     * Runs before each test, so the keystore stub is in place before either start of the module.
     */
    @Before
    fun setUp() = installAndroidKeyStore()

    /**
     * Stops Koin even when a test fails between its two starts, so the next startKoin does not
     * meet a context that is already running, which Koin rejects.
     */
    @After
    fun tearDown() = stopKoin()

    /**
     * Returns the Koin instance itself, so the test fetches SharedPreferences and Aead from that
     * particular start.
     */
    private fun startSecurityModule(): Koin = startKoin {
        androidContext(application)
        modules(securityModule)
    }.koin

    @Test
    fun encryptedPreferencesAndPinAeadKeepTheirSecretsAcrossRestart() {
        val pin = "1234".toByteArray()
        val salt = "salt".toByteArray()
        val first = startSecurityModule()
        // commit() writes synchronously, so the value is on disk before Koin stops and the second
        // start can read it.
        first.get<SharedPreferences>().edit().putString("token", "access-token").commit()
        // The salt is passed as associated data, so decryption succeeds only when the same bytes
        // are given again.
        val encryptedPin = first.get<Aead>().encrypt(pin, salt)
        // Stopping Koin drops every singleton the first start built, so the second start must
        // rebuild its keys from storage rather than reuse objects in memory.
        stopKoin()

        val second = startSecurityModule()
        assertEquals("access-token", second.get<SharedPreferences>().getString("token", null))
        assertArrayEquals(pin, second.get<Aead>().decrypt(encryptedPin, salt))
        // Reads main_storage as plain SharedPreferences with no decryption, so these checks see
        // only what is actually stored on disk.
        val stored = application.getSharedPreferences("main_storage", Context.MODE_PRIVATE).all
        assertFalse(stored.containsKey("token"))
        assertFalse(stored.values.any { it.toString().contains("access-token") })
    }
}
