/*
 * Model for one card row. isExpanded stays mutable so the delegate can record the swipe-open
 * state.
 */
package com.ralroto.ralroto.cards.choose_card.adapter.items

import com.ralroto.ralroto.core.adapter.items.IconUrlItem

data class ChooseCardItem(
    val id: String,
    val name: String,
    val cardNumber: String,
    val iconPaymentSystem: IconUrlItem,
    var isExpanded: Boolean = false
)
