/*
 * Holds a commission row's title, percentage and amount as ready-made strings, with a text style
 * that defaults to size 12 and color base_05.
 */
package com.ralroto.ralroto.transactions.detail.adapter.items

import com.ralroto.ralroto.R

data class TransactionDetailCommissionItem(
    val title: String,
    val commissionPercentage: String,
    val commission: String,
    val textStyle: TransactionValueTextStyle =
        TransactionValueTextStyle(
            TEXT_SIZE,
            R.color.base_05
        )
) {
    companion object {
        /**
         * Only the default textStyle reads this, so a caller that passes its own style bypasses
         * it.
         */
        private const val TEXT_SIZE = 12f
    }
}
