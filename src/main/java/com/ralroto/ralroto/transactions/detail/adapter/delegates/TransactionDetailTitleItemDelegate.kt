/*
 * Binds the transaction header, its title and amount, into the title layout.
 */
package com.ralroto.ralroto.transactions.detail.adapter.delegates

import com.ralroto.ralroto.R
import com.ralroto.ralroto.core.adapter.delegates.BaseDelegateAdapter
import com.ralroto.ralroto.transactions.detail.adapter.items.TransactionDetailTitleItem
import com.landazo.delegateadapter.delegate.KDelegateAdapter

import kotlinx.android.synthetic.main.item_transaction_detail_title.*

class TransactionDetailTitleItemDelegate : BaseDelegateAdapter<TransactionDetailTitleItem>(
        R.layout.item_transaction_detail_title,
        TransactionDetailTitleItem::class.java
) {

    override fun KDelegateAdapter.KViewHolder.onBind(item: TransactionDetailTitleItem) {
        vTransactionTitle.text = item.title
        vAmount.text = item.amount
    }

    // The id is the title alone, so the amount can change without changing the id, and two headers
    // with the same title share one.
    override fun TransactionDetailTitleItem.getItemId() = title

}
