/*
 * Gson-mapped device, screen, network, locale and client details that a transaction request
 * carries as its browser_info block; no field is nullable, so each one must be supplied when it is
 * built.
 */
package com.ralroto.ralroto.maketransaction.data

import com.google.gson.annotations.SerializedName

data class BrowserInfo(
    @SerializedName("screen_width")
    val screenWidth: Int,
    @SerializedName("screen_height")
    val screenHeight: Int,
    @SerializedName("color_depth")
    val colorDepth: Int,
    @SerializedName("ip")
    val ip: String,
    @SerializedName("tz")
    val tz: String,
    @SerializedName("user_agent")
    val userAgent: String,
    @SerializedName("accept_header")
    val acceptHeader: String,
    @SerializedName("language")
    val language: String,
    @SerializedName("java_enabled")
    val javaEnabled: Boolean,
    @SerializedName("device_channel")
    val deviceChannel: String
)
