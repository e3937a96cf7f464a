package com.ralroto.ralroto.choosecards

import com.ralroto.ralroto.cards.data.Card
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
