/*
 * Title row data with an optional bank logo and a required payment-system logo.
 */
package com.ralroto.ralroto.cards.edit.adapter.items

import com.ralroto.ralroto.core.adapter.items.IconUrlItem

data class EditCardTitleItem(
    val title: String,
    val logoBank: IconUrlItem?,
    val logoPaymentSystem: IconUrlItem
)
