package com.ralroto.ralroto.maketransaction.data

import com.google.gson.annotations.SerializedName

/**
 * Filled either with cardId alone (a saved card) or with every detail of a new card.
 */
data class MakeTransactionSender(
    @SerializedName("card_id")
    val cardId: Int? = null,
    @SerializedName("owner")
    val owner: String? = null,
    @SerializedName("pan")
    val pan: String? = null,
    @SerializedName("exp_date")
    val expDate: String? = null,
    @SerializedName("cvc")
    val cvc: String? = null,
    @SerializedName("country")
    val country: Int? = null,
    @SerializedName("city")
    val city: String? = null,
    @SerializedName("address")
    val address: String? = null,
    @SerializedName("zip_code")
    val zipCode: String? = null,
    @SerializedName("doc_type")
    val docType: String? = null,
    @SerializedName("doc_number")
    val docNumber: String? = null,
    @SerializedName("name")
    val name: String? = null
)
