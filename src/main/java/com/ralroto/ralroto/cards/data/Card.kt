package com.ralroto.ralroto.cards.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A saved card. Serializable, as the repeat-transfer data that carries it is.
 */
data class Card(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String?,
    @SerializedName("number") val number: String,
    @SerializedName("owner") val owner: String,
    @SerializedName("card_info") val cardInfo: CardInfo,
    @SerializedName("bank") val bank: Bank?,
    @SerializedName("card_owner_info") val cardOwnerInfo: CardOwnerInfo?
) : Serializable
