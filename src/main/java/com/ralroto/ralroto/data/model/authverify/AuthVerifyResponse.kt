/*
 * Tokens issued for a verified code, both nullable, and whether the user is already registered.
 */
package com.ralroto.ralroto.data.model.authverify

import com.google.gson.annotations.SerializedName

data class AuthVerifyResponse(
    @SerializedName("access") val access: String?,
    @SerializedName("refresh") val refresh: String?,
    @SerializedName("registered") val registered: Boolean
)
