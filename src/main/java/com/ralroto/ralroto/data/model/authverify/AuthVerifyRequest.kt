/*
 * Body that checks the one-time code entered for a phone.
 */
package com.ralroto.ralroto.data.model.authverify

import com.google.gson.annotations.SerializedName

data class AuthVerifyRequest(
    @SerializedName("phone") val phone: String,
    @SerializedName("otp") val otp: String
)
