package com.ralroto.ralroto.cards.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The issuing bank; color is a colour string such as "#RRGGBB".
 */
data class Bank(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("alias") val alias: String,
    @SerializedName("color") val color: String,
    @SerializedName("logo") val logo: String,
    @SerializedName("icon_light") val iconLight: String,
    @SerializedName("icon_dark") val iconDark: String
) : Serializable
