/*
 * Models a saved favorite transfer as Gson reads it from snake_case JSON: sender and recipient
 * cards, amount, chosen icon and name. The rate range may be null when the response carries no
 * rate.
 */
package com.ralroto.ralroto.transactions.data

import com.ralroto.ralroto.cards.data.Card
import com.google.gson.annotations.SerializedName

data class FavoriteTransaction(
    @SerializedName("id") val id: String,
    @SerializedName("payment_id") val paymentId: String,
    @SerializedName("sender") val cardSender: Card,
    @SerializedName("recipient") val cardRecipient: Card,
    @SerializedName("amount") val amount: Double,
    @SerializedName("icon") val icon: String,
    @SerializedName("name") val name: String,
    @SerializedName("rate") val rateAmountRange: RateAmountRange?
)
