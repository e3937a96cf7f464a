/*
 * Unlocks a stored token either from a typed PIN or from a biometric prompt, then sends it to the
 * repository to authenticate the device. On the PIN path, the PIN's SHA-256 is stretched with
 * PBKDF2 using a stored Base64 salt, and the derived key bytes are passed to Tink's Aead.decrypt
 * as associated data for the stored encrypted token. On the biometric path, init offers a prompt
 * when a wrapped key is stored; on success the prompt's cipher unwraps that key, which decrypts
 * the same token. Both paths end in sendToken, which posts AUTHENTICATED or an error Event.
 */
package com.ralroto.ralroto.pin.inputpin

import android.content.SharedPreferences
import android.util.Base64
import androidx.biometric.BiometricPrompt
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralroto.ralroto.Event
import com.ralroto.ralroto.core.repository.BiometricRepository
import com.ralroto.ralroto.data.error.DmException
import com.ralroto.ralroto.data.error.toDmException
import com.ralroto.ralroto.data.local.UserInfo
import com.ralroto.ralroto.data.repository.LogoutRepository
import com.ralroto.ralroto.extensions.isAbove23
import com.ralroto.ralroto.extensions.sha256
import com.ralroto.ralroto.pin.AuthenticationState
import com.ralroto.ralroto.pin.BiometricParams
import com.ralroto.ralroto.pin.StorageKey
import com.ralroto.ralroto.pin.utils.Pbkdf2Factory
import com.google.crypto.tink.Aead
import java.security.GeneralSecurityException
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class InputPinCodeViewModel constructor(
    private val encryptedSharedPreferences: SharedPreferences,
    private val aead: Aead,
    private val inputPinCodeRepository: InputPinCodeRepository,
    private val biometricRepository: BiometricRepository,
    private val logoutRepository: LogoutRepository
) : ViewModel() {

    private val _showLogoutConfirmation = MutableLiveData<Event<Unit>>()
    /**
     * Set with value on the main thread for a rejected PIN, but with postValue from the coroutine
     * on success.
     */
    val authenticationState = MutableLiveData<AuthenticationState>()
    val showLogoutConfirmation: LiveData<Event<Unit>> = _showLogoutConfirmation

    val biometricParams = MutableLiveData<BiometricParams>()

    private val _error = MutableLiveData<Event<DmException>>()
    val error: LiveData<Event<DmException>>
        get() = _error

    /**
     * Runs at construction, so biometricParams may be set before any observer attaches; LiveData
     * keeps the latest value for late observers.
     */
    init {
        biometricAuthenticate()
    }

    fun forgotPin() {
        _showLogoutConfirmation.postValue(Event(Unit))
    }

    fun logout() {
        logoutRepository.onLogout()
    }

    /**
     * Acts only at exactly PIN_LENGTH characters, e.g. "123" is ignored and "1234" is checked at
     * once; a longer input is never checked.
     */
    fun onPinChanged(charSequence: CharSequence) {
        if (charSequence.length == PIN_LENGTH) {
            authenticate(charSequence.toString())
        }
    }

    /**
     * A null token (decryption failed) and an empty token are both treated as a wrong PIN.
     */
    private fun authenticate(pin: String) {
        val tokenBytes = getPinToken(pin.sha256())
        if (tokenBytes != null && tokenBytes.isNotEmpty()) {
            sendToken(tokenBytes)
        } else {
            authenticationState.value = AuthenticationState.INVALID_AUTHENTICATION
        }
    }

    private fun biometricAuthenticate() {
        // All four checks must pass; StorageKey.KEY holds the wrapped key that
        // onAuthenticationSucceeded unwraps.
        if (encryptedSharedPreferences.contains(StorageKey.KEY)
            && biometricRepository.canAuthBiometrics
            && isAbove23()
            && UserInfo.useBiometric
        ) {
            biometricParams.value = biometricRepository.enableBiometric()
        }
    }

    /**
     * A wrong PIN derives a different key, so Aead.decrypt throws GeneralSecurityException and the
     * method returns null instead of throwing.
     */
    private fun getPinToken(pinHash: String): ByteArray? {
        val salt = encryptedSharedPreferences.getString(StorageKey.SALT, null)
        val decodedSalt = Base64.decode(salt, Base64.DEFAULT)
        val key = Pbkdf2Factory.createKey(pinHash.toCharArray(), decodedSalt)
        var tokenBytes: ByteArray? = null
        try {
            val encryptedToken = encryptedSharedPreferences.getString(StorageKey.PIN, null)
            encryptedToken.let {
                val encTokenBytes = Base64.decode(it, Base64.DEFAULT)
                tokenBytes = aead.decrypt(encTokenBytes, key.encoded)
            }
        } catch (ex: GeneralSecurityException) {
            // A wrong PIN fails decryption and leaves the token null
        }

        return tokenBytes
    }

    /**
     * Only a successful prompt changes state; the error and failed callbacks just call super,
     * leaving the user on PIN entry.
     */
    val authenticationCallback = object : BiometricPrompt.AuthenticationCallback() {
        override fun onAuthenticationError(
            errorCode: Int,
            errString: CharSequence
        ) {
            super.onAuthenticationError(errorCode, errString)
        }

        override fun onAuthenticationSucceeded(
            result: BiometricPrompt.AuthenticationResult
        ) {
            super.onAuthenticationSucceeded(result)
            val key = encryptedSharedPreferences.getString(StorageKey.KEY, "")

            val decodedKey = Base64.decode(key, Base64.DEFAULT)
            val decryptedKey = result.cryptoObject?.cipher?.doFinal(decodedKey)

            var tokenBytes: ByteArray? = null
            try {
                val encryptedToken = encryptedSharedPreferences.getString(StorageKey.PIN, null)
                encryptedToken.let {
                    val encTokenBytes = Base64.decode(it, Base64.DEFAULT)
                    tokenBytes = aead.decrypt(encTokenBytes, decryptedKey)
                }

            } catch (ex: GeneralSecurityException) {
                // Decryption failure leaves the token null
            }

            // Unlike the PIN path, a failed decryption here sets no INVALID_AUTHENTICATION state.
            if (tokenBytes != null && tokenBytes!!.isNotEmpty()) {
                sendToken(tokenBytes!!)
            }
        }

        override fun onAuthenticationFailed() {
            super.onAuthenticationFailed()
        }
    }

    private fun sendToken(tokenBytes: ByteArray) {
        viewModelScope.launch {
            // The decrypted bytes are read as UTF-8 text before being sent.
            val token = String(tokenBytes, Charsets.UTF_8)
            inputPinCodeRepository.authDevice(token)
                .catch {
                    it.printStackTrace()
                    _error.postValue(Event(it.toDmException()))
                }
                .collect {
                    // Every emission posts AUTHENTICATED, with the profile flag as read at that
                    // moment.
                    authenticationState.postValue(
                        AuthenticationState.AUTHENTICATED(
                            UserInfo.isProfileFilled
                        )
                    )
                }
        }
    }

    private companion object {
        /**
         * Length of a full PIN, which triggers a check in onPinChanged.
         */
        private const val PIN_LENGTH = 4
    }
}
