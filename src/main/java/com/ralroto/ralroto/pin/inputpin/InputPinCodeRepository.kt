/*
 * Exchanges the stored refresh token, the device id and the hashed PIN for new tokens. The refresh
 * token and PIN go into UserInfo as one bulk edit, and the access token goes into encrypted
 * preferences.
 */
package com.ralroto.ralroto.pin.inputpin

import android.content.SharedPreferences
import androidx.core.content.edit
import com.ralroto.ralroto.core.repository.DeviceRepository
import com.ralroto.ralroto.data.local.UserInfo
import com.ralroto.ralroto.data.model.auth.UpdateTokenRequest
import com.ralroto.ralroto.data.service.AuthService
import com.ralroto.ralroto.pin.StorageKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class InputPinCodeRepository(
    private val authService: AuthService,
    private val encryptedSharedPreferences: SharedPreferences,
    private val deviceRepository: DeviceRepository
) {

    /**
     * The flow is cold, so nothing is sent until it is collected. If refreshToken throws, nothing
     * is stored, and Unit is emitted once only after both stores are written.
     */
    fun authDevice(hashedPin: String): Flow<Unit> = flow {
        val response = authService.refreshToken(
            UpdateTokenRequest(UserInfo.refreshToken, deviceRepository.getDeviceId(), hashedPin)
        )
        with(UserInfo) {
            beginBulkEdit()
            try {
                refreshToken = response.refresh
                pinToken = hashedPin
            } catch (e: Exception) {
                // A failed assignment cancels the bulk edit and rethrows, so the access token
                // below is never written.
                cancelBulkEdit()
                throw e
            }
            commitBulkEdit()
        }
        // Written only after the UserInfo edit has been committed.
        encryptedSharedPreferences.edit {
            putString(StorageKey.KEY_AUTH_TOKEN, response.access)
        }
        emit(Unit)
    }
}
