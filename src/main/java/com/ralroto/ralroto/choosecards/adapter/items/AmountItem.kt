package com.ralroto.ralroto.choosecards.adapter.items

/**
 * Data class, so two items with the same id and amount compare equal.
 */
data class AmountItem(
    val id: Int,
    val amount: Int
)
