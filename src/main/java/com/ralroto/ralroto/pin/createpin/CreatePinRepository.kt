/*
 * Registers this device with the backend through a cold Flow, so no request is sent until the flow
 * is collected. A non-successful response is thrown as an HttpException; otherwise the hashed pin
 * is stored in UserInfo and a single Unit is emitted.
 */
package com.ralroto.ralroto.pin.createpin

import com.ralroto.ralroto.data.local.UserInfo
import com.ralroto.ralroto.data.service.ApiService
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import retrofit2.HttpException

class CreatePinRepository(
    private val apiService: ApiService
) {

    //hashed pin is sent as the pin token
    fun authDevice(
        hashedPin: String,
        deviceId: String
    ): Flow<Unit> = flow {
        val response = apiService.registerDevice(CreatePinRequest(deviceId, hashedPin))
        // Throwing here ends the flow before UserInfo is touched, so the pin token is only stored
        // after the server accepts it.
        if (!response.isSuccessful) throw HttpException(response)
        UserInfo.pinToken = hashedPin
        emit(Unit)
    }
}
