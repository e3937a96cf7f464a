/*
 * Holds a status row's title plus Int values for its icon and background.
 */
package com.ralroto.ralroto.transactions.detail.adapter.items

data class TransactionDetailStatusItem(
    val title: String,
    val icon: Int,
    val background: Int
)
