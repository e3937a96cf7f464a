/*
 * Binds a status row into the status layout: the title text, the item's icon drawn to the right of
 * that text, and a background tint from the item's color resource.
 */
package com.ralroto.ralroto.transactions.detail.adapter.delegates

import com.ralroto.ralroto.R
import com.ralroto.ralroto.core.adapter.delegates.BaseDelegateAdapter
import com.ralroto.ralroto.extensions.colorTint
import com.ralroto.ralroto.extensions.drawable
import com.ralroto.ralroto.extensions.setDrawablePosition
import com.ralroto.ralroto.transactions.detail.adapter.items.TransactionDetailStatusItem
import com.landazo.delegateadapter.delegate.KDelegateAdapter

import kotlinx.android.synthetic.main.item_transaction_status.*

class TransactionDetailStatusItemDelegate : BaseDelegateAdapter<TransactionDetailStatusItem>(
        R.layout.item_transaction_status,
        TransactionDetailStatusItem::class.java
) {

    override fun KDelegateAdapter.KViewHolder.onBind(item: TransactionDetailStatusItem) {
        vFailedTitle.text = item.title
        vFailedTitle.setDrawablePosition(right = itemView.drawable(item.icon))
        // The tint replaces the view's background tint list on each bind, so a recycled row never
        // keeps the previous status color.
        vFailedTitle.backgroundTintList = itemView.colorTint(item.background)
    }

    override fun TransactionDetailStatusItem.getItemId() = title

}
