/*
 * Pairs a float text size with a color resource id that @ColorRes lets lint check.
 */
package com.ralroto.ralroto.transactions.detail.adapter.items

import androidx.annotation.ColorRes

data class TransactionValueTextStyle(
    val textSize: Float,
    @ColorRes val textColor: Int
)
