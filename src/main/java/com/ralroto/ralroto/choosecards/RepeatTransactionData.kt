package com.ralroto.ralroto.choosecards

import android.util.Range
import com.ralroto.ralroto.cards.data.Card
import java.io.Serializable

/**
 * Every field is nullable except allowEditCards, so callers can leave out cards, amount or range.
 */
data class RepeatTransactionData(
    val cardSender: Card?,
    val cardRecipient: Card?,
    val amount: Double?,
    val amountRange: Range<Int>?,
    val allowEditCards: Boolean
) : Serializable
