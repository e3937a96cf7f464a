/*
 * New access and refresh tokens from a refresh; either may be absent.
 */
package com.ralroto.ralroto.data.model.auth

import com.google.gson.annotations.SerializedName

data class UpdateTokenResponse(
    @SerializedName("access") val access: String?,
    @SerializedName("refresh") val refresh: String?
)
