@file:JvmName("RepeatTransactionDataKt")

package com.ralroto.ralroto.choosecards

import com.ralroto.ralroto.transactions.data.FavoriteTransaction
import com.ralroto.ralroto.transactions.data.Transaction
import com.ralroto.ralroto.transactions.data.toIntRange

/**
 * Repeat data from a past transaction always disallows card editing; a missing rate range stays
 * null.
 */
fun Transaction.toRepeatData() = RepeatTransactionData(
    cardSender, cardRecipient, amount, rateAmountRange?.toIntRange()?.let { it.lower to it.upper }, false
)

fun FavoriteTransaction.toRepeatData() = RepeatTransactionData(
    cardSender, cardRecipient, amount, rateAmountRange?.toIntRange()?.let { it.lower to it.upper }, false
)
