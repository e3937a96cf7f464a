/*
 * Holds the values for one card row of a transaction detail; the subtitle, bank logo and country
 * logo may be null.
 */
package com.ralroto.ralroto.transactions.detail.adapter.items

import com.ralroto.ralroto.core.adapter.items.IconUrlItem

data class TransactionDetailCardItem(
    val title: String,
    val subtitle: String? = null,
    val cardNumber: String,
    val bankLogo: IconUrlItem?,
    val paymentSystemLogo: IconUrlItem,
    val countryLogo: String?
)
