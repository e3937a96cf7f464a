@file:JvmName("DmExceptionKt")

package com.ralroto.ralroto.data.error

import com.google.gson.Gson
import java.io.IOException
import retrofit2.HttpException

/**
 * An existing DmException is returned unchanged, so converting twice gives the same object.
 */
fun Throwable.toDmException(): DmException {
    return when (this) {
        is DmException -> this
        is IOException -> DmException.toNetworkError(this)
        is HttpException -> {
            val httpResponse = response()
            val code = code()
            val errorBody = httpResponse?.errorBody()
            if (errorBody != null) {
                val body: String = try {
                    // The error body can be read only once. A read failure leaves an empty string.
                    errorBody.string()
                } catch (e: Exception) {
                    e.printStackTrace()
                    ""
                }
                val serverError = try {
                    // Gson returns null for an empty body, which leads to an HTTP error below.
                    Gson().fromJson(
                        body,
                        ServerErrorResponse::class.java
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Unparsable JSON still yields a SERVER error, with an empty message.
                    ServerErrorResponse("")
                }
                if (serverError != null) {
                    DmException.toServerError(serverError, httpResponse, code)
                } else {
                    DmException.toHttpError(httpResponse, code)
                }
            } else {
                DmException.toHttpError(httpResponse, code)
            }
        }
        else -> {
            DmException.toUnexpectedError(this)
        }
    }
}
