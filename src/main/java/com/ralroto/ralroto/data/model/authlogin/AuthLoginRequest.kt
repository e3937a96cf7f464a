/*
 * Body that asks for a one-time code for this phone.
 */
package com.ralroto.ralroto.data.model.authlogin

import com.google.gson.annotations.SerializedName

data class AuthLoginRequest(
    @SerializedName("phone") val phone: String
)
