/*
 * Name and card number shown in one row of the card edit list.
 */
package com.ralroto.ralroto.cards.edit.adapter.items

data class EditCardNameItem(
    val name: String,
    val cardNumber: String
)
