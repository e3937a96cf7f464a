/*
 * Bundles an optional list of amount items, an integer range and an optional default amount.
 */
package com.ralroto.ralroto.choosecards.adapter.items

import android.util.Range

data class InputAmountItem(
    val amounts: List<AmountItem>?,
    val amountRange: Range<Int>,
    val defaultAmount: Int? = null
)
