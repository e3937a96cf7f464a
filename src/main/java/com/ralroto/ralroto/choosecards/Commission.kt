/*
 * Gson model holding an amount, its commission and a total, all read as doubles by JSON field
 * name.
 */
package com.ralroto.ralroto.choosecards

import com.google.gson.annotations.SerializedName

data class Commission(
    @SerializedName("amount")
    val amount: Double,
    @SerializedName("commission")
    val commission: Double,
    @SerializedName("total")
    val total: Double
)
