/*
 * Gson model pairing an integer id with an integer amount, mapped by JSON field name.
 */
package com.ralroto.ralroto.choosecards

import com.google.gson.annotations.SerializedName

data class Amount(
    @SerializedName("id")
    val id: Int,
    @SerializedName("amount")
    val amount: Int
)
