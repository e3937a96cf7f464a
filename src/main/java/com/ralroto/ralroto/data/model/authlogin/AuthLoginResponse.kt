/*
 * The lifetime of the sent one-time code, as an integer.
 */
package com.ralroto.ralroto.data.model.authlogin

import com.google.gson.annotations.SerializedName

data class AuthLoginResponse(
    @SerializedName("otp_lifetime") val otpLifetime: Int
)
