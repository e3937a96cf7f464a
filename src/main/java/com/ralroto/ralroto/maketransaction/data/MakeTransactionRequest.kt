package com.ralroto.ralroto.maketransaction.data

import com.google.gson.annotations.SerializedName

/**
 * Sender and recipient may be null; browser info and amount are always required.
 */
data class MakeTransactionRequest(
    @SerializedName("sender")
    val senderItem: MakeTransactionSender? = null,
    @SerializedName("recipient")
    val recipientItem: MakeTransactionRecipient? = null,
    @SerializedName("browser_info")
    val browserInfo: BrowserInfo,
    @SerializedName("amount")
    val amount: Double
)
