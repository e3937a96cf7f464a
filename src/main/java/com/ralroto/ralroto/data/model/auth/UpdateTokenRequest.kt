/*
 * Token refresh body: optional refresh and PIN tokens, plus the required device id.
 */
package com.ralroto.ralroto.data.model.auth

import com.google.gson.annotations.SerializedName

data class UpdateTokenRequest(
    @SerializedName("refresh") val refreshToken: String?,
    @SerializedName("device_id") val deviceId: String,
    @SerializedName("pin_token") val pinToken: String?
)
