/*
 * Turns any failure from a Retrofit call into one DmException tagged with one of the four
 * ErrorType kinds. The toDmException extension chooses the kind from the thrown type and, for HTTP
 * errors, tries to parse the error body. The companion factories build each kind, and message then
 * reads its text from the field that kind fills.
 */
package com.ralroto.ralroto.data.error

import com.google.gson.Gson
import com.ralroto.ralroto.R
import com.ralroto.ralroto.core.StringsProvider
import java.io.IOException
import retrofit2.HttpException
import retrofit2.Response

/**
 * Each kind fills only some fields. HTTP sets response and httpCode, SERVER also sets
 * serverErrorResponse, and NETWORK and UNEXPECTED set only cause; httpCode stays 0 when there is
 * no response.
 */
class DmException(
    val errorType: ErrorType,
    val serverErrorResponse: ServerErrorResponse? = null,
    val response: Response<*>? = null,
    val httpCode: Int = 0,
    cause: Throwable? = null
) : RuntimeException(cause?.message, cause) {

    companion object {
        /**
         * Вернет ошибку вида [ErrorType.HTTP].
         */
        fun toHttpError(response: Response<*>?, httpCode: Int): DmException {
            return DmException(
                errorType = ErrorType.HTTP,
                response = response,
                httpCode = httpCode
            )
        }

        /**
         * Вернет ошибку вида [ErrorType.NETWORK].
         */
        fun toNetworkError(cause: Throwable): DmException {
            return DmException(errorType = ErrorType.NETWORK, cause = cause)
        }

        /**
         * Вернет ошибку вида [ErrorType.SERVER].
         */
        fun toServerError(
            serverErrorResponse: ServerErrorResponse,
            response: Response<*>?,
            httpCode: Int
        ): DmException {
            return DmException(
                errorType = ErrorType.SERVER,
                response = response,
                httpCode = httpCode,
                serverErrorResponse = serverErrorResponse
            )
        }

        /**
         * Вернет ошибку вида [ErrorType.UNEXPECTED].
         */
        fun toUnexpectedError(cause: Throwable): DmException {
            return DmException(errorType = ErrorType.UNEXPECTED, cause = cause)
        }
    }

    /**
     * The text source is chosen by kind, so the message passed to RuntimeException is not what
     * callers see; for HTTP it is the reason phrase of the response, or null without a response.
     */
    override val message: String?
        get() {
            return when (errorType) {
                ErrorType.HTTP -> response?.message()
                ErrorType.NETWORK -> cause?.message
                ErrorType.UNEXPECTED -> cause?.message
                ErrorType.SERVER -> serverErrorResponse?.message
            }
        }

    /**
     * Only NETWORK errors get the fixed resource string; other kinds fall back to
     * localizedMessage, which Throwable by default takes from the overridden message.
     */
    fun getLocalizedMessage(stringsProvider: StringsProvider): String? {
        return when (errorType) {
            ErrorType.NETWORK -> stringsProvider.getString(R.string.internet_error)
            else -> localizedMessage
        }
    }
}

fun Throwable.toDmException(): DmException {
    // A DmException passes through unchanged, so wrapping twice returns the same object; that
    // check must stay first.
    return when (this) {
        is DmException -> this
        is IOException -> DmException.toNetworkError(this)
        is HttpException -> {
            val httpResponse = response()
            val code = code()
            val errorBody = httpResponse?.errorBody()
            if (errorBody != null) {
                // A failed read is logged and becomes an empty body instead of throwing.
                val body: String = try {
                    errorBody.string()
                } catch (e: Exception) {
                    e.printStackTrace()
                    ""
                }
                // A parse failure yields a ServerErrorResponse with an empty message, so the
                // result is still a SERVER error; a null result from Gson, as for an empty body,
                // leads to the plain HTTP branch.
                val serverError = try {
                    Gson().fromJson(
                        body,
                        ServerErrorResponse::class.java
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    ServerErrorResponse("")
                }
                if (serverError != null) {
                    DmException.toServerError(serverError, httpResponse, code)
                } else {
                    DmException.toHttpError(httpResponse, code)
                }
            } else {
                // Without an error body, only the response and status code are kept.
                DmException.toHttpError(httpResponse, code)
            }
        }
        else -> {
            DmException.toUnexpectedError(this)
        }
    }
}
