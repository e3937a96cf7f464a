package com.ralroto.ralroto.choosecards

import com.ralroto.ralroto.cards.data.Card
import com.ralroto.ralroto.transactions.data.FavoriteTransaction
import com.ralroto.ralroto.transactions.data.Transaction
import com.ralroto.ralroto.transactions.data.toIntRange
import java.io.Serializable

/**
 * Every field is nullable except allowEditCards, so callers can leave out cards, amount or range.
 * The range is the inclusive minimum to maximum as a Pair, which serializes where
 * android.util.Range does not.
 */
data class RepeatTransactionData(
    val cardSender: Card?,
    val cardRecipient: Card?,
    val amount: Double?,
    val amountRange: Pair<Int, Int>?,
    val allowEditCards: Boolean
) : Serializable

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
