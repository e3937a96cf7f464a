/*
 * Gson maps a paged JSON reply onto this class: a count, optional next and previous links, and an
 * optional list of results.
 */
package com.ralroto.ralroto.transactions.data

import com.google.gson.annotations.SerializedName

data class TransactionResponse(@SerializedName("count") val count: Int,
                               @SerializedName("next") val next: String? = null,
                               @SerializedName("previous") val previous: String? = null,
                               @SerializedName("results") val results: List<Transaction>? = null)
