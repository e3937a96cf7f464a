/*
 * Owner details of a saved card as read from JSON. Every field is optional, and card_kind maps
 * onto the lower-case CardKind names.
 */
package com.ralroto.ralroto.cards.data

import com.google.gson.annotations.SerializedName
import com.ralroto.ralroto.searchcountry.Country
import java.io.Serializable

data class CardOwnerInfo(
    @SerializedName("country") val country: Country?,
    @SerializedName("city") val city: String?,
    @SerializedName("address") val address: String?,
    @SerializedName("zip_code") val zipCode: String?,
    @SerializedName("card_kind") val cardKind: CardKind?,
    @SerializedName("document_type") val documentType: String?,
    @SerializedName("document_number") val documentNumber: String?
) : Serializable
