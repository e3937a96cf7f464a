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

    // The message comes from the error body's "msg" key; a missing body, a body that is not JSON
    // or one without that key gets the fallback message.
    val errorJson = response.errorBody()?.charStream()?.readText()
    val msg = errorJson?.let { runCatching { JSONObject(it).getString("msg") }.getOrNull() }.nonEmptyStringOrNull()
        ?: "Something went wrong. :("

    throw NetworkException(
        errorCode = response.code(),
        url = response.raw().request.url.toString(),
        errorMessage = msg
    )
}
