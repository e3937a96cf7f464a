/*
 * Holds a name with two icons, and only iconBank may be null.
 */
package com.ralroto.ralroto.cards.detail.adapter.items

import com.ralroto.ralroto.core.adapter.items.IconUrlItem

data class CardNameItem(
    val name: String,
    val iconBank: IconUrlItem?,
    val iconPaymentSystem: IconUrlItem
)
