/*
 * Holds the id, hint, mask and maskHint strings.
 */
package com.ralroto.ralroto.cards.detail.adapter.items

import com.ralroto.ralroto.core.adapter.items.IconUrlItem

/**
 * The last four fields default to null, so callers may leave them out.
 */
data class CardNumberInputItem(
    val id: String,
    val hint: String,
    val mask: String,
    val maskHint: String,
    val value: String? = null,
    val error: String? = null,
    val iconPaymentSystem: IconUrlItem? = null,
    val iconBank: IconUrlItem? = null
)
