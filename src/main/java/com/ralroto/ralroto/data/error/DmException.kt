package com.ralroto.ralroto.data.error

import com.ralroto.ralroto.R
import com.ralroto.ralroto.core.StringsProvider
import retrofit2.Response

/**
 * httpCode stays 0 when there is no HTTP response, as for network and unexpected errors.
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
     * The message source depends on errorType: the HTTP status message, the cause's message, or
     * the server-sent text.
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
     * Only NETWORK errors get a fixed localized string. The rest fall back to localizedMessage,
     * which by default returns the overridden message.
     */
    fun getLocalizedMessage(stringsProvider: StringsProvider): String? {
        return when (errorType) {
            ErrorType.NETWORK -> stringsProvider.getString(R.string.internet_error)
            else -> localizedMessage
        }
    }
}
