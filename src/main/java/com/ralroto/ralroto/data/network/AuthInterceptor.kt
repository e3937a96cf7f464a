/*
 * Adds auth and client headers to each outgoing OkHttp request and reacts to the response status.
 * A 401 triggers a blocking token refresh and one retry, and a failed refresh logs the user out. A
 * 400 whose body carries update info starts a forced update, and a 403 logs out. The access token
 * is kept in encrypted preferences and the refresh token in UserInfo, and both are rewritten after
 * a successful refresh.
 */
package com.ralroto.ralroto.data.network

import android.content.SharedPreferences
import androidx.core.content.edit
import com.chibatching.kotpref.bulk
import com.ralroto.ralroto.core.ResourcesProvider
import com.ralroto.ralroto.core.repository.DeviceRepository
import com.ralroto.ralroto.core.repository.UpdateRepository
import com.ralroto.ralroto.data.local.UserInfo
import com.ralroto.ralroto.data.model.auth.UpdateTokenRequest
import com.ralroto.ralroto.data.repository.LogoutRepository
import com.ralroto.ralroto.data.service.AuthService
import com.ralroto.ralroto.main.data.InitAppInfo
import com.ralroto.ralroto.pin.StorageKey
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

class AuthInterceptor(
    private val logoutRepository: LogoutRepository,
    private val updateRepository: UpdateRepository,
    private val deviceRepository: DeviceRepository,
    private val authService: AuthService,
    private val encryptedSharedPreferences: SharedPreferences,
    private val resourcesProvider: ResourcesProvider,
) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response = synchronized(this) {
        val oldRequest = chain.request()
        val response =
            chain.proceed(request(oldRequest, encryptedSharedPreferences.getString(StorageKey.KEY_AUTH_TOKEN, "")))
        when (response.code) {
            UNAUTHORIZED_CODE -> {
                // Access token rejected: refresh it and retry the request once.
                val refreshResponse = runBlocking {
                    authService.refreshTokenAuto(
                        UpdateTokenRequest(
                            UserInfo.refreshToken,
                            deviceRepository.getDeviceId(),
                            UserInfo.pinToken
                        )
                    ).execute()
                }

                if (refreshResponse.isSuccessful) {
                    // The first response must be closed before chain.proceed can be called again
                    // on the same chain.
                    response.close()
                    refreshResponse.body()?.let { refreshTokens ->
                        UserInfo.bulk {
                            refreshToken = refreshTokens.refresh
                        }
                        encryptedSharedPreferences.edit {
                            // Saving the new access token here means later requests read it when
                            // they build their headers.
                            putString(StorageKey.KEY_AUTH_TOKEN, refreshTokens.access)
                        }
                    }
                    // The request is retried only once, and the retried response is returned
                    // whatever its status.
                    chain.proceed(request(oldRequest, refreshResponse.body()?.access))
                } else {
                    // When the refresh fails, the user is logged out and the original 401 response
                    // is returned.
                    logoutRepository.onLogout()
                    response
                }
            }
            BAD_REQUEST -> {
                var initInfo: InitAppInfo? = null
                try {
                    // peekBody reads at most PEEK_BODY_BYTES without consuming the body, so the
                    // caller can still read the returned response.
                    initInfo = Gson().fromJson(response.peekBody(PEEK_BODY_BYTES).string(), InitAppInfo::class.java)
                } catch (ex: JsonSyntaxException) {
                    ex.printStackTrace()
                }

                initInfo?.updateAppInfo?.let {
                    updateRepository.onForceUpdate(it)
                }

                response
            }
            FORBIDDEN_CODE -> {
                // Unlike 401, a 403 logs out at once without trying a refresh.
                logoutRepository.onLogout()
                response
            }
            else -> response
        }
    }

    private fun request(originalRequest: Request, accessToken: String?): Request {
        val newRequest = originalRequest.newBuilder()
        // Example: a null token gives the original request unchanged, "" adds three headers and
        // "abc" adds four, including "Bearer abc".
        if (accessToken != null) {
            if (accessToken.isNotEmpty()) {
                newRequest.addHeader("Authorization", "Bearer $accessToken")
            }
            newRequest.addHeader("Accept-Language", UserInfo.language ?: DEFAULT_LANGUAGE)
            newRequest.addHeader("X-App-Version", "android 1.0.1")
            newRequest.addHeader(
                "X-App-Theme",
                if (resourcesProvider.isDarkTheme()) APP_THEME_DARK else APP_THEME_LIGHT

            )
        }
        return newRequest.build()
    }

    companion object {
        private const val DEFAULT_LANGUAGE = "en"
        private const val APP_THEME_LIGHT = "light"
        private const val APP_THEME_DARK = "dark"
        private const val FORBIDDEN_CODE = 403
        private const val UNAUTHORIZED_CODE = 401
        private const val BAD_REQUEST = 400
        private const val PEEK_BODY_BYTES = 2048L
    }
}
