/*
 * Binds TransactionDateItem rows to the item_transaction_date layout, putting the date text into
 * the vDate view.
 */
package com.ralroto.ralroto.transactions.transactions.adapter

import com.ralroto.ralroto.R
import com.ralroto.ralroto.core.adapter.delegates.BaseDelegateAdapter
import com.landazo.delegateadapter.delegate.KDelegateAdapter

import kotlinx.android.synthetic.main.item_transaction_date.*

class TransactionDateItemDelegate : BaseDelegateAdapter<TransactionDateItem>(
    R.layout.item_transaction_date,
    TransactionDateItem::class.java
) {
    override fun KDelegateAdapter.KViewHolder.onBind(item: TransactionDateItem) {
        vDate.text = item.date
    }

    // The date string doubles as the item id, so two items with the same date share one id.
    override fun TransactionDateItem.getItemId(): String {
        return date
    }
}
