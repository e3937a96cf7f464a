/*
 * Gson model of app update details, every field nullable and defaulting to null; Serializable, so
 * Java serialization can store it, such as in a Bundle.
 */
package com.ralroto.ralroto.main.data

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class UpdateAppInfo(
    @SerializedName("version")
    val version: String? = null,
    @SerializedName("market_url")
    val marketUrl: String? = null,
    @SerializedName("up_to_date")
    val upToDate: Boolean? = null,
    @SerializedName("description")
    val description: String? = null,
) : Serializable
