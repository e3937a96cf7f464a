/*
 * Gson serialises this one transaction ID under the JSON key transaction_id.
 */
package com.ralroto.ralroto.transactions.data

import com.google.gson.annotations.SerializedName

data class TransactionStatusRequest(@SerializedName("transaction_id") val transactionId: String)
