/*
 * Minimum and maximum amounts read from the min_amount and max_amount JSON keys.
 */
package com.ralroto.ralroto.transactions.data

import com.google.gson.annotations.SerializedName

data class RateAmountRange(
    @SerializedName("min_amount") val minAmount: Double,
    @SerializedName("max_amount") val maxAmount: Double
)
