@file:JvmName("TransactionKt")

package com.ralroto.ralroto.transactions.data

import android.util.Range

/**
 * toInt truncates toward zero, so 10.99..250.5 becomes 10..250. Range throws
 * IllegalArgumentException if the upper value is below the lower.
 */
fun RateAmountRange.toIntRange(): Range<Int> {
    return Range(this.minAmount.toInt(), this.maxAmount.toInt())
}
