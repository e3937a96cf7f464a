package com.ralroto.ralroto.cards.data

import com.google.gson.annotations.SerializedName
import com.ralroto.ralroto.searchcountry.Country
import java.io.Serializable

/**
 * The payment system of a card (type, icons) and the country that issued it.
 */
data class CardInfo(
    @SerializedName("type") val type: String,
    @SerializedName("country") val country: Country?,
    @SerializedName("icon_light") val iconLight: String,
    @SerializedName("icon_dark") val iconDark: String
) : Serializable
