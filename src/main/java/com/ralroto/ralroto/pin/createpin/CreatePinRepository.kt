package com.ralroto.ralroto.pin.createpin

import com.ralroto.ralroto.data.local.UserInfo
import com.ralroto.ralroto.data.service.ApiService
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class CreatePinRepository(
    private val apiService: ApiService
) {

    //hashed pin is sent as the pin token
    fun authDevice(
        hashedPin: String,
        deviceId: String
    ): Flow<Unit> = flow {
        apiService.registerDevice(CreatePinRequest(deviceId, hashedPin))
        UserInfo.pinToken = hashedPin
        emit(Unit)
    }
}
