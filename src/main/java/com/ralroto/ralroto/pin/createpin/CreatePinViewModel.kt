/*
 * Drives PIN creation: when exactly four characters are entered, the PIN is SHA-256 hashed,
 * registered remotely, then stored locally, encrypted with a PBKDF2 key derived from the hash and
 * a fresh salt. If the user opted into biometrics and they are available, that derived key is also
 * encrypted by the biometric prompt's cipher and saved. Every successful path ends by posting
 * navigateToNextStep with the profile-filled flag, and failures post to error. The callback
 * depends on saveLocal having set secretKey first.
 */
package com.ralroto.ralroto.pin.createpin

import android.content.SharedPreferences
import android.util.Base64
import androidx.biometric.BiometricPrompt
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralroto.ralroto.Event
import com.ralroto.ralroto.core.repository.BiometricRepository
import com.ralroto.ralroto.core.repository.DeviceRepository
import com.ralroto.ralroto.data.error.DmException
import com.ralroto.ralroto.data.error.toDmException
import com.ralroto.ralroto.data.local.UserInfo
import com.ralroto.ralroto.extensions.isAbove23
import com.ralroto.ralroto.extensions.sha256
import com.ralroto.ralroto.pin.BiometricParams
import com.ralroto.ralroto.pin.StorageKey
import com.ralroto.ralroto.pin.utils.Pbkdf2Factory
import com.ralroto.ralroto.pin.utils.Salt
import com.google.crypto.tink.Aead
import javax.crypto.SecretKey
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class CreatePinViewModel(
    private val createPinRepository: CreatePinRepository,
    private val encryptedSharedPreferences: SharedPreferences,
    private val aead: Aead,
    private val biometricRepository: BiometricRepository,
    private val deviceRepository: DeviceRepository
) : ViewModel() {

    /**
     * Assigned only in saveLocal; the biometric success callback reads it, so reaching that
     * callback before saveLocal throws UninitializedPropertyAccessException.
     */
    private lateinit var secretKey: SecretKey
    var useBiometrics = false

    private val _navigateToNextStep = MutableLiveData<Event<Boolean>>()
    private val _error = MutableLiveData<Event<DmException>>()
    /**
     * Lazily captured once, so later changes in biometric availability are not reflected.
     */
    val canAuthBiometrics: LiveData<Boolean> by lazy { MutableLiveData(biometricRepository.canAuthBiometrics) }
    val biometricParams = MutableLiveData<BiometricParams>()

    val authenticationCallback: BiometricPrompt.AuthenticationCallback = object : BiometricPrompt.AuthenticationCallback() {
        // The PIN is already saved by this point, so a cancelled or failed prompt still moves on,
        // just without biometrics.
        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) = super.onAuthenticationError(errorCode, errString)
            .also { _navigateToNextStep.postValue(Event(UserInfo.isProfileFilled)) }
        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) = super.onAuthenticationSucceeded(result)
            .also {
                val cipher = result.cryptoObject?.cipher
                // The cipher comes from the CryptoObject the prompt unlocked, so the stored key
                // can only be recovered through that biometric-bound cipher.
                val encryptedKey = cipher?.doFinal(secretKey.encoded)
                val prefs = encryptedSharedPreferences.edit()
                prefs.putString(StorageKey.KEY, Base64.encodeToString(encryptedKey, Base64.DEFAULT))
                prefs.apply()
                UserInfo.useBiometric = true
                _navigateToNextStep.postValue(Event(UserInfo.isProfileFilled))
            }
        // Failed attempts keep the prompt open and post nothing.
        override fun onAuthenticationFailed() = super.onAuthenticationFailed()
    }

    val navigateToNextStep: LiveData<Event<Boolean>>
        get() = _navigateToNextStep

    val error: LiveData<Event<DmException>>
        get() = _error

    private fun savePin(pin: String) {

        val hashedPin = pin.sha256()

        // Tied to viewModelScope, so the request is cancelled if the ViewModel is cleared.
        viewModelScope.launch {
            createPinRepository.authDevice(hashedPin, deviceRepository.getDeviceId())
                .catch {
                    it.printStackTrace()
                    _error.postValue(Event(it.toDmException()))
                }
                .collect {
                    // Runs once, after the single emission that follows a successful registration.
                    saveLocal(hashedPin)
                }
        }
    }

    private fun saveLocal(hashedPin: String) {
        // A new salt on every PIN creation gives a different derived key each time; it is stored
        // so the key can be rebuilt later.
        val salt = Salt.generate()
        secretKey = Pbkdf2Factory.createKey(
            hashedPin.toCharArray(),
            salt
        )
        val pinAsByteArray = hashedPin.toByteArray(Charsets.UTF_8)
        // The key bytes are passed as associated data, so decrypting needs the same key rebuilt
        // from the hashed PIN and stored salt.
        val cipherText = aead.encrypt(pinAsByteArray, secretKey.encoded)
        val prefs = encryptedSharedPreferences.edit()
        prefs.putString(StorageKey.PIN, Base64.encodeToString(cipherText, Base64.DEFAULT))
        prefs.putString(StorageKey.SALT, Base64.encodeToString(salt, Base64.DEFAULT))
        prefs.putBoolean(StorageKey.PIN_IS_ENABLED, true)
        prefs.apply()
        // Sets biometricParams with .value, which needs the main thread; viewModelScope runs on it
        // by default.
        if (useBiometrics && canAuthBiometrics.value == true && isAbove23()) {
            biometricParams.value = biometricRepository.enableBiometric(authenticationCallback)
        } else {
            _navigateToNextStep.postValue(Event(UserInfo.isProfileFilled))
        }
    }

    fun onPinChanged(charSequence: CharSequence) {
        // Triggers only when the length equals four; deleting and retyping back to four calls
        // savePin again.
        charSequence.length.let { if (it == PIN_LENGTH) savePin(charSequence.toString()) }
    }

    companion object {
        private const val PIN_LENGTH = 4
    }
}
