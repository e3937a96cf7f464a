/*
 * Builds the row shown for a recent transaction. mapToLatestItem formats the date with the pattern
 * dd.MM.yyyy and the amount with getFormattedRubPrice, and copies both owners and both formatted
 * card numbers. It wraps each card's light and dark icon URLs in an IconUrlItem and takes the
 * status icon and background from getStatusRes.
 */
package com.ralroto.ralroto.transactions

import com.ralroto.ralroto.R
import com.ralroto.ralroto.core.adapter.items.IconUrlItem
import com.ralroto.ralroto.extensions.getFilteredCardNumber
import com.ralroto.ralroto.extensions.getFormattedRubPrice
import com.ralroto.ralroto.transactions.data.PaymentStatus
import com.ralroto.ralroto.transactions.data.Transaction

/**
 * statusIcon and statusBackground are either both null or both set. Both are null only for
 * deposited payments, which show no status badge.
 */
data class LatestTransactionItem(
    val id: String,
    val date: String,
    val money: String,
    val senderName: String,
    val recipientName: String?,
    val senderCard: String,
    val senderCardIcon: IconUrlItem?,
    val recipientCard: String,
    val recipientCardIcon: IconUrlItem?,
    val statusIcon: Int?,
    val statusBackground: Int?,
)

fun Transaction.mapToLatestItem(): LatestTransactionItem {
    /**
     * The status is resolved once so the icon and background come from the same pair: first is the
     * drawable and second is the colour resource.
     */
    val statusRes = status.getStatusRes()
    return LatestTransactionItem(
        id = id,
        date = getFormattedDate("dd.MM.yyyy"),
        money = amount.getFormattedRubPrice(),
        senderName = cardSender.owner,
        recipientName = cardRecipient.owner,
        senderCard = cardSender.number.getFilteredCardNumber(),
        senderCardIcon = IconUrlItem(cardSender.cardInfo.iconLight, cardSender.cardInfo.iconDark),
        recipientCard = cardRecipient.number.getFilteredCardNumber(),
        recipientCardIcon = IconUrlItem(cardRecipient.cardInfo.iconLight, cardRecipient.cardInfo.iconDark),
        statusIcon = statusRes.first,
        statusBackground = statusRes.second
    )
}

// Status icon and background colour; deposited transactions show no status
fun PaymentStatus.getStatusRes(): Pair<Int?, Int?> = when (this) {
    PaymentStatus.deposited -> null to null
    PaymentStatus.canceled -> R.drawable.ic_info_triangle to R.color.red
    PaymentStatus.processing -> R.drawable.ic_loading to R.color.base_06
}
