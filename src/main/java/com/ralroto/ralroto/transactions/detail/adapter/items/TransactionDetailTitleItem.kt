/*
 * Holds a detail header's title and amount, both as ready-made strings.
 */
package com.ralroto.ralroto.transactions.detail.adapter.items

data class TransactionDetailTitleItem(
    val title: String,
    val amount: String
)
