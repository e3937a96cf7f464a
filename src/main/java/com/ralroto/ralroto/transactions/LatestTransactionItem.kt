package com.ralroto.ralroto.transactions

import com.ralroto.ralroto.core.adapter.items.IconUrlItem

/**
 * Row model for a recent transfer. statusIcon and statusBackground are null together when no
 * status is shown.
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
