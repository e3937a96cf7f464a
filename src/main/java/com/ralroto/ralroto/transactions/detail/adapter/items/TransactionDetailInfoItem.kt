/*
 * Holds a title and value row of a transaction detail, with an optional SpannableString next to
 * the plain value, and a text style that defaults to size 12 and color base_05.
 */
package com.ralroto.ralroto.transactions.detail.adapter.items

import android.text.SpannableString
import com.ralroto.ralroto.R

data class TransactionDetailInfoItem(
    val title: String,
    val value: String,
    val spannableValue: SpannableString? = null,
    val textStyle: TransactionValueTextStyle =
        TransactionValueTextStyle(
            TEXT_SIZE,
            R.color.base_05
        )
) {
    companion object {
        /**
         * Private, so only the default style above uses it.
         */
        private const val TEXT_SIZE = 12f
    }
}
