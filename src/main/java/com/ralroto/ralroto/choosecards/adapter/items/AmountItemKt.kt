package com.ralroto.ralroto.choosecards.adapter.items

import com.ralroto.ralroto.choosecards.Amount

/**
 * Copies id and amount unchanged from Amount into the adapter item.
 */
fun Amount.mapToItem() = AmountItem(id, amount)
