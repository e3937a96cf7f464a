/*
 * Model of the dialog heading row, whose title also serves as its id.
 */
package com.ralroto.ralroto.cards.choose_card.adapter.items

data class TitleDialogItem(
    val title: String
)
