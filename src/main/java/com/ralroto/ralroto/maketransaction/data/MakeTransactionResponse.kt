/*
 * Gson-mapped reply to a transfer, holding the transaction id and a nullable url.
 */
package com.ralroto.ralroto.maketransaction.data

import com.google.gson.annotations.SerializedName

data class MakeTransactionResponse(
    @SerializedName("transaction_id")
    val transactionId: String,
    @SerializedName("url")
    val url: String?
)
