/*
 * Runs the phone-login exchange: sendPhone asks ApiService for an OTP and emits its lifetime, and
 * verifyPhone submits phone and OTP, saves the returned tokens and emits whether the user is
 * registered. Both return cold flows, so no request runs until a collector subscribes.
 */
package com.ralroto.ralroto.data.repository

import android.content.SharedPreferences
import com.ralroto.ralroto.data.local.UserInfo
import com.ralroto.ralroto.data.model.authlogin.AuthLoginRequest
import com.ralroto.ralroto.data.model.authverify.AuthVerifyRequest
import com.ralroto.ralroto.data.service.ApiService
import com.ralroto.ralroto.pin.StorageKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class AuthRepository(
    private val apiService: ApiService,
    private val encryptedSharedPreferences: SharedPreferences
) {
    fun sendPhone(phone: String): Flow<Int> = flow {
        val response = apiService.authLogin(AuthLoginRequest(phone))
        emit(response.otpLifetime)
    }.flowOn(Dispatchers.IO)

    fun verifyPhone(phone: String, otp: String): Flow<Boolean> = flow {
        val response = apiService.authVerify(AuthVerifyRequest(phone, otp))
        UserInfo.beginBulkEdit()
        // If either assignment throws, the bulk edit is cancelled and the error rethrown, so
        // commit is reached only after both values are set.
        try {
            UserInfo.isProfileFilled = response.registered
            UserInfo.refreshToken = response.refresh
        } catch (e: Exception) {
            UserInfo.cancelBulkEdit()
            throw e
        }
        UserInfo.commitBulkEdit()

        // The access token goes to the encrypted preferences rather than UserInfo, and apply()
        // writes it asynchronously.
        encryptedSharedPreferences.edit().apply {
            putString(StorageKey.KEY_AUTH_TOKEN, response.access)
            apply()
        }

        emit(response.registered)
    }
}
