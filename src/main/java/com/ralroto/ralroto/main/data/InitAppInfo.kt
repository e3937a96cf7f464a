/*
 * Gson model of the initial app response, whose update info is read from either the update_app or
 * data key.
 */
package com.ralroto.ralroto.main.data

import com.google.gson.annotations.SerializedName

data class InitAppInfo(
    @SerializedName("code")
    val code: Int? = null,
    @SerializedName(value = "update_app", alternate = ["data"])
    val updateAppInfo: UpdateAppInfo? = null,
    @SerializedName(value = "terms_of_service")
    val termsOfService: String? = null
)
