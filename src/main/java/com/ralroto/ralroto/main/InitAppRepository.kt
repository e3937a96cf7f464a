/*
 * Exposes the API's init-app info as a cold Flow: each collection makes one api call on
 * Dispatchers.IO and emits its single result.
 */
package com.ralroto.ralroto.main

import com.ralroto.ralroto.data.service.ApiService
import com.ralroto.ralroto.main.data.InitAppInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class InitAppRepository(private val api: ApiService) {

    fun getInitAppInfo(): Flow<InitAppInfo> = flow {
        emit(api.getInitAppInfo())
    }.flowOn(Dispatchers.IO)
}
