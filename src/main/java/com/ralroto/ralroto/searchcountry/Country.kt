package com.ralroto.ralroto.searchcountry

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Gson maps the snake_case JSON keys, such as flag_url, onto these fields.
 */
data class Country(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("code") val code: String,
    @SerializedName("flag_url") val flagUrl: String,
    @SerializedName("phone_prefix") val phonePrefix: String
) : Serializable

/**
 * The countries whose name contains the text, in any case; an empty text keeps them all.
 */
fun List<Country>.filterByName(text: String): List<Country> =
    filter { it.name.contains(text, ignoreCase = true) }
