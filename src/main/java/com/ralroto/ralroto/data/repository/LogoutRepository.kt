/*
 * Clears the stored session and announces it: onLogout resets UserInfo, wipes the encrypted
 * preferences and posts an Event to logoutEvent for observers.
 */
package com.ralroto.ralroto.data.repository

import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.ralroto.ralroto.Event
import com.ralroto.ralroto.data.local.UserInfo
import timber.log.Timber

class LogoutRepository(private val encryptedSharedPreferences: SharedPreferences) {
    private val _logoutEvent = MutableLiveData<Event<Unit>>()
    val logoutEvent: LiveData<Event<Unit>> = _logoutEvent

    fun onLogout() {
        // With no refresh token, nothing is cleared and no event is posted.
        if (UserInfo.refreshToken != null) {
            UserInfo.logout()

            encryptedSharedPreferences.edit().apply {
                clear()
                apply()
                apply()
            }
            // postValue lets onLogout run off the main thread, and observers receive the value
            // later on it.
            _logoutEvent.postValue( Event (Unit))
        } else {
            Timber.d("User not logi")
        }
    }
}
