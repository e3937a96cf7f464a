package com.ralroto.ralroto.extensions

import com.ralroto.ralroto.data.network.NetworkException
import kotlinx.coroutines.flow.FlowCollector
import org.json.JSONObject
import retrofit2.Response
import kotlin.io.readText

/**
 * Helper method to do error mapping from simple retrofits extension
 * to the project's Networking exception handling
 */
suspend inline fun <T> FlowCollector<T>.successOrThrow(response: Response<T>) {
    // A successful response with a null body also falls through to the error path.
    val successBody = if (response.isSuccessful) {
        response.body()
    } else {
        null
    }

    if (successBody != null) {
        return this.emit(successBody)
    }

    // The error body must be JSON with a "msg" key. Otherwise a JSON or null-pointer exception is
    // thrown instead of NetworkException.
    val errorJson = response.errorBody()!!.charStream().readText()
    val msg = JSONObject(errorJson).getString("msg").nonEmptyStringOrNull()
        ?: "Something went wrong. :("

    throw NetworkException(
        errorCode = response.code(),
        url = response.raw().request.url.toString(),
        errorMessage = msg
    )
}
