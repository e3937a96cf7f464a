/*
 * Binds a title and value row into the info layout, sizing and coloring the value from the item's
 * text style.
 */
package com.ralroto.ralroto.transactions.detail.adapter.delegates

import com.ralroto.ralroto.R
import com.ralroto.ralroto.core.adapter.delegates.BaseDelegateAdapter
import com.ralroto.ralroto.extensions.color
import com.ralroto.ralroto.transactions.detail.adapter.items.TransactionDetailInfoItem
import com.landazo.delegateadapter.delegate.KDelegateAdapter

import kotlinx.android.synthetic.main.item_transaction_detail_info.*

class TransactionDetailInfoItemDelegate : BaseDelegateAdapter<TransactionDetailInfoItem>(
        R.layout.item_transaction_detail_info,
        TransactionDetailInfoItem::class.java
) {

    override fun KDelegateAdapter.KViewHolder.onBind(item: TransactionDetailInfoItem) {
        vTransactionField.text = item.title
        // A non-null spannableValue wins over the plain value, yet the id below uses only the
        // plain value.
        vTransactionValue.text = item.spannableValue ?: item.value
        vTransactionValue.textSize = item.textStyle.textSize
        vTransactionValue.setTextColor(itemView.color(item.textStyle.textColor))
    }

    // Two rows with an equal title and plain value share an id.
    override fun TransactionDetailInfoItem.getItemId() = title to value

}
