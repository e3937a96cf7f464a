/*
 * Models one transfer parsed by Gson, with its status, type, cards, amount, dates and optional
 * commission, receipt, favorite link and rate. Helpers format createdAt, and an extension converts
 * a rate range to an integer Range.
 */
package com.ralroto.ralroto.transactions.data

import android.util.Range
import com.ralroto.ralroto.cards.data.Card
import com.ralroto.ralroto.extensions.getFormattedDate
import com.ralroto.ralroto.extensions.getFormattedTime
import com.google.gson.annotations.SerializedName
import java.util.Date

data class Transaction(
    @SerializedName("id") val id: String,
    @SerializedName("remote_id") val remoteId: String,
    @SerializedName("status") val status: PaymentStatus,
    @SerializedName("payment_type") val paymentType: PaymentType,
    @SerializedName("sender") val cardSender: Card,
    @SerializedName("recipient") val cardRecipient: Card,
    @SerializedName("amount") val amount: Double,
    @SerializedName("commission") val commission: Double? = null,
    @SerializedName("created_at") val createdAt: Date,
    @SerializedName("updated_at") val updatedAt: Date,
    @SerializedName("receipt_url") val receiptUrl: String?,
    @SerializedName("favorite_id") val favoriteId: String? = null,
    @SerializedName("rate") val rateAmountRange: RateAmountRange?
) {
    fun getFormattedDate(pattern: String? = null) = createdAt.getFormattedDate(pattern)
    fun getTimeFormatted() = createdAt.getFormattedTime()

    /**
     * True only when favorite_id is present, meaning the transfer is linked to a saved favorite.
     */
    fun isFavorite() = favoriteId != null
}

/**
 * toInt truncates toward zero, so a range of 10.9 to 500.5 becomes [10, 500].
 */
fun RateAmountRange.toIntRange(): Range<Int> {
    return Range(this.minAmount.toInt(), this.maxAmount.toInt())
}
