/*
 * Holds a name and an info string, compared by value.
 */
package com.ralroto.ralroto.cards.detail.adapter.items

data class CardInfoItem(
    val name: String,
    val info: String
)
