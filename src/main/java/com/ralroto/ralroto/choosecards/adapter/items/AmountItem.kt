/*
 * Holds an id and amount pair, and maps an Amount to it field by field.
 */
package com.ralroto.ralroto.choosecards.adapter.items

import com.ralroto.ralroto.choosecards.Amount

data class AmountItem(
    val id: Int,
    val amount: Int
)

fun Amount.mapToItem() = AmountItem(id, amount)
