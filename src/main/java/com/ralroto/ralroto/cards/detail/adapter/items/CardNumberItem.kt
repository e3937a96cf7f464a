/*
 * Holds userName and number strings, and equality compares both by value.
 */
package com.ralroto.ralroto.cards.detail.adapter.items

data class CardNumberItem(
    val userName: String,
    val number: String
)
