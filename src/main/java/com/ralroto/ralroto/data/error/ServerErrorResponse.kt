/*
 * Gson model for an error body whose JSON carries a message field.
 */
package com.ralroto.ralroto.data.error

import com.google.gson.annotations.SerializedName

data class ServerErrorResponse(
    @SerializedName("message") val message: String
)
