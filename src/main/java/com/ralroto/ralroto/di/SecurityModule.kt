/*
 * Supplies Koin singletons for local secrets: an encrypted SharedPreferences store, a Tink AEAD
 * whose keyset is wrapped by an Android Keystore key, the raw Android KeyStore and a
 * BiometricManager. The constant object names the preference files, key aliases and keystore type
 * that these builders share.
 */
package com.ralroto.ralroto.di

import android.app.Application
import android.content.SharedPreferences

import androidx.biometric.BiometricManager
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

import com.google.crypto.tink.Aead
import com.google.crypto.tink.KeysetHandle
import com.google.crypto.tink.aead.AesGcmKeyManager
import com.google.crypto.tink.integration.android.AndroidKeysetManager

import java.security.KeyStore

import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

internal object SecurityModule {

    const val PREFS_FILENAME = "main_storage"
    const val PRIVATE_KEY_ALIAS = "main_storage_key"
    const val ANDROID_KEY_STORE = "AndroidKeyStore"

    const val KEY_SET_NAME = "pin_secured_keyset"
    const val MASTER_KEY_URI = "android-keystore://pin_secured_key"
    const val SECURED_KEY_PREFERENCE = "pin_secured_key_preference"
}

/**
 * Security module for secure storage and cryptography
 */
val securityModule = module {
    
    // Encrypted SharedPreferences
    single<SharedPreferences> {
        // Creates the Keystore key under this alias, or reuses it if it exists. This key protects
        // the preference file's own keysets.
        val masterKey = MasterKey.Builder(androidApplication(), SecurityModule.PRIVATE_KEY_ALIAS)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()

        // Keys use deterministic AES256_SIV, so the same name always maps to the same stored
        // entry. Values use randomized AES256_GCM.
        EncryptedSharedPreferences.create(
            androidApplication(),
            SecurityModule.PREFS_FILENAME,
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    // Tink AEAD
    single<Aead> {
        val keysetHandle = getKeysetHandle(androidApplication())
        keysetHandle.getPrimitive(Aead::class.java)
    }

    // KeyStore
    single<KeyStore> {
        // The instance is returned unloaded, so callers must call load(null) before reading
        // entries.
        KeyStore.getInstance(SecurityModule.ANDROID_KEY_STORE)
    }

    // Biometric Manager
    single<BiometricManager> {
        BiometricManager.from(androidContext())
    }
}

/**
 * Loads the AES-256-GCM keyset from the named preference file and decrypts it with the Keystore
 * master key. On first run it generates and stores a new keyset instead.
 */
private fun getKeysetHandle(androidApplication: Application): KeysetHandle {
    return AndroidKeysetManager.Builder()
        .withSharedPref(
            androidApplication,
            SecurityModule.KEY_SET_NAME,
            SecurityModule.SECURED_KEY_PREFERENCE
        )
        .withKeyTemplate(AesGcmKeyManager.aes256GcmTemplate())
        .withMasterKeyUri(SecurityModule.MASTER_KEY_URI)
        .build()
        .keysetHandle
}
