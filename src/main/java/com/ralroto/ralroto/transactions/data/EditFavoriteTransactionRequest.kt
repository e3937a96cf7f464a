/*
 * Gson-serialized body for editing a favorite: name and icon are required, payment_id is optional.
 */
package com.ralroto.ralroto.transactions.data

import com.google.gson.annotations.SerializedName

data class EditFavoriteTransactionRequest(
    @SerializedName("payment_id") val paymentId: String? = null,
    @SerializedName("name") val name: String,
    @SerializedName("icon") val icon: String
)
