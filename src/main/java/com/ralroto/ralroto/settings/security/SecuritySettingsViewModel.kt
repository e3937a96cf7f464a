/*
 * Holds the security settings state: a biometric-enabled flag mirrored from UserInfo.useBiometric
 * into isCheckedBiometric, and a one-shot changePin event. Biometrics can only be switched on when
 * a value is stored under StorageKey.KEY in the encrypted preferences. Otherwise a change-PIN
 * event is posted instead.
 */
package com.ralroto.ralroto.settings.security

import android.content.SharedPreferences
import androidx.biometric.BiometricPrompt
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ralroto.ralroto.Event
import com.ralroto.ralroto.core.repository.BiometricRepository
import com.ralroto.ralroto.data.local.UserInfo
import com.ralroto.ralroto.pin.BiometricParams
import com.ralroto.ralroto.pin.StorageKey

class SecuritySettingsViewModel(
    private val biometricRepository: BiometricRepository,
    private val encryptedSharedPreferences: SharedPreferences
) : ViewModel() {
    private val _changePin = MutableLiveData<Event<Unit>>()
    private val isCheckedBiometric = MutableLiveData<Boolean>()
    val biometricParams = MutableLiveData<BiometricParams?>()
    /**
     * The repository's canAuthBiometrics is read once, on first access, and this class never
     * updates the value afterwards.
     */
    val canUseBiometrics: LiveData<Boolean> by lazy {
        MutableLiveData(biometricRepository.canAuthBiometrics)
    }

    val changePin: LiveData<Event<Unit>> = _changePin

    init {
        // Seeds the switch state from the stored flag before the fragment starts observing.
        showStoredUseBiometric()
    }

    fun isCheckedBiometric(): MutableLiveData<Boolean> {
        return isCheckedBiometric
    }

    fun changePin() {
        _changePin.postValue(Event(Unit))
    }

    fun changeUseTouchId(isChecked: Boolean) {
        if (isChecked) {
            if (encryptedSharedPreferences.contains(StorageKey.KEY)) {
                UserInfo.useBiometric = true
                showStoredUseBiometric()
            } else {
                // With no stored key, ask for a PIN change and re-emit the unchanged stored flag
                // so the switch reverts to it.
                _changePin.postValue(Event(Unit))
                showStoredUseBiometric()
            }
        } else {
            // Nothing is re-emitted here because the switch already shows the unchecked state.
            UserInfo.useBiometric = false
        }
    }

    private fun showStoredUseBiometric() {
        isCheckedBiometric.value = UserInfo.useBiometric
    }

    val authenticationCallback: BiometricPrompt.AuthenticationCallback =
        object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                // A successful biometric prompt turns biometric login on.
                UserInfo.useBiometric = true
            }
        }
}
