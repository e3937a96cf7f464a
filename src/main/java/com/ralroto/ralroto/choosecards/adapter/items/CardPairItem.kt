/*
 * Pairs an optional sender and receiver card; either or both may be null, which is the default.
 */
package com.ralroto.ralroto.choosecards.adapter.items

import com.ralroto.ralroto.cards.choose_card.SelectedCard

data class CardPairItem(
    val sender: SelectedCard? = null,
    val receiver: SelectedCard? = null
)
