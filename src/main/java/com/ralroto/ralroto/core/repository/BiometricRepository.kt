/*
 * Manages an AndroidKeyStore AES key for biometric prompts. The enrollment path generates a CBC
 * key that needs user authentication, starts an encrypt cipher, and stores that cipher's IV in the
 * given preferences. The no-argument enableBiometric builds a decrypt cipher from that stored IV,
 * so enrollment has to run first. Both paths wrap the cipher in a CryptoObject, choose prompt
 * texts with the same flag, and return both as BiometricParams.
 */
package com.ralroto.ralroto.core.repository

import android.content.SharedPreferences
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.edit

import com.ralroto.ralroto.R
import com.ralroto.ralroto.core.StringsProvider
import com.ralroto.ralroto.pin.BiometricParams

import java.security.KeyStore

import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.IvParameterSpec

class BiometricRepository(
    biometricManager: BiometricManager,
    private val encryptedSharedPreferences: SharedPreferences,
    private val stringsProvider: StringsProvider,
) {
    /**
     * Obtained once; each method that uses it calls load(null) first, because a KeyStore must be
     * loaded before it is read.
     */
    private val keyStore: KeyStore = KeyStore.getInstance(ANDROID_KEY_STORE)
    /**
     * Computed once at construction, so later changes to enrollment are not picked up. It is true
     * only when the manager reports success and the SDK is above M, meaning API 24 or newer.
     */
    val canAuthBiometrics: Boolean =
        biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS && (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)

    /**
     * This is the unlock path: a decrypt cipher using the stored IV, with the input prompt texts.
     */
    fun enableBiometric(): BiometricParams {
        val promptInfo = createPromptInfo(true)
        val cipher = createCipher(true)
        val cryptoObject = BiometricPrompt.CryptoObject(cipher)
        return BiometricParams(promptInfo, cryptoObject)
    }

    /**
     * Enrollment path: generate the key, start an encrypt cipher, then persist its IV before
     * returning, since the unlock path reads that IV. Null when the key could not be generated
     * (the callback has been told).
     */
    fun enableBiometric(authenticationCallback: BiometricPrompt.AuthenticationCallback): BiometricParams? {
        if (!generateKey(authenticationCallback)) return null
        // Encrypt mode lets the keystore pick a fresh IV, which cipher.iv exposes right after
        // init.
        val cipher = createCipher(false)
        encryptedSharedPreferences.edit {
            putString(KEY_IV, Base64.encodeToString(cipher.iv, Base64.DEFAULT))
        }
        val promptInfo = createPromptInfo(false)
        val cryptoObject = BiometricPrompt.CryptoObject(cipher)
        return BiometricParams(promptInfo, cryptoObject)
    }

    /**
     * Passing true selects the input_biometric strings and false selects the create_biometric
     * strings. The negative button text is needed because the builder rejects prompts that have
     * none.
     */
    private fun createPromptInfo(isInputPinCode: Boolean): BiometricPrompt.PromptInfo =
        if (isInputPinCode)
            BiometricPrompt.PromptInfo.Builder()
                .setTitle(stringsProvider.getString(R.string.input_biometric_title))
                .setSubtitle(stringsProvider.getString(R.string.input_biometric_subtitle))
                .setNegativeButtonText(stringsProvider.getString(R.string.input_biometric_cancel))
                .build()
        else
            BiometricPrompt.PromptInfo.Builder()
                .setTitle(stringsProvider.getString(R.string.create_biometric_title))
                .setSubtitle(stringsProvider.getString(R.string.create_biometric_subtitle))
                .setNegativeButtonText(stringsProvider.getString(R.string.create_biometric_cancel))
                .build()

    private fun generateKey(authenticationCallback: BiometricPrompt.AuthenticationCallback): Boolean {
        return try {
            keyStore.load(null)
            // The key can encrypt and decrypt, only in CBC mode without padding, and only after
            // the user authenticates.
            val keyGenParameterSpec = KeyGenParameterSpec.Builder(
                KEY_ALIAS,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
            )
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setUserAuthenticationRequired(true)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build()
            val keyGenerator = KeyGenerator.getInstance(
                KeyProperties.KEY_ALGORITHM_AES,
                ANDROID_KEY_STORE
            )
            keyGenerator.init(keyGenParameterSpec)
            keyGenerator.generateKey()
            true
        } catch (e: java.lang.Exception) {
            // Any failure is reported as ERROR_NO_DEVICE_CREDENTIAL with the exception's message,
            // and the method returns false.
            authenticationCallback.onAuthenticationError(
                BiometricPrompt.ERROR_NO_DEVICE_CREDENTIAL,
                e.localizedMessage
            )
            false
        }
    }

    private fun createCipher(isInputPinCode: Boolean): Cipher {
        keyStore.load(null)
        val key = keyStore.getKey(KEY_ALIAS, null)
        // This resolves to AES/CBC/NoPadding, which has to match the mode and padding fixed when
        // the key was generated.
        val cipher: Cipher = Cipher.getInstance(
            KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_NONE
        )
        if (isInputPinCode) {
            // Decryption needs the exact IV saved during enrollment.
            val iv = Base64.decode(encryptedSharedPreferences.getString(KEY_IV, null), Base64.DEFAULT)
            val ivParams = IvParameterSpec(iv)
            cipher.init(Cipher.DECRYPT_MODE, key, ivParams)
        } else {
            cipher.init(Cipher.ENCRYPT_MODE, key)
        }
        return cipher
    }

    companion object {
        /**
         * Provider name shared by the KeyStore and the KeyGenerator.
         */
        private const val ANDROID_KEY_STORE = "AndroidKeyStore"
        private const val KEY_ALIAS = "biometric_key"
        private const val KEY_IV = "key_iv"
    }
}
