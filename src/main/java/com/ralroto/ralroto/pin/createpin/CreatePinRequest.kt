/*
 * Gson request body for device registration, sent with a fixed platform value.
 */
package com.ralroto.ralroto.pin.createpin

import com.google.gson.annotations.SerializedName

data class CreatePinRequest(
    @SerializedName("device_id") val deviceId: String,
    @SerializedName("pin_token") val pinToken: String,

 ) {
    @SerializedName("platform") private val platform: String = "android"
}
