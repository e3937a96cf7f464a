/*
 * Model of a subtitle row, whose title also serves as its id.
 */
package com.ralroto.ralroto.cards.choose_card.adapter.items

data class SubtitleItem(
    val title: String
)
