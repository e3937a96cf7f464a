/*
 * Exposes the token-refresh POST twice: as a suspend function for coroutines and as a Call that
 * can run with execute() outside a coroutine.
 */
package com.ralroto.ralroto.data.service

import com.ralroto.ralroto.data.model.auth.UpdateTokenRequest
import com.ralroto.ralroto.data.model.auth.UpdateTokenResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface AuthService {
    @POST("v1/auth/refresh")
    suspend fun refreshToken(@Body updateTokenRequest: UpdateTokenRequest): UpdateTokenResponse


    @POST("v1/auth/refresh")
    fun refreshTokenAuto(@Body updateTokenRequest: UpdateTokenRequest): Call<UpdateTokenResponse>

    companion object {
        private const val API_PATH = "v1"
    }
}
