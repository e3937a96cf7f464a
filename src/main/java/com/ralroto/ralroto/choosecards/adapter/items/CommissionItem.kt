package com.ralroto.ralroto.choosecards.adapter.items

/**
 * Plain class, not data, so equality is by reference; the last three fields are optional.
 */
class CommissionItem(
    val commission: String,
    val total: String,
    val amountToSend: String? = null,
    val dateTime: String? = null,
    val transactionId: String? = null
)
