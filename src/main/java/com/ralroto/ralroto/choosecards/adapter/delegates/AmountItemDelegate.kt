/*
 * Binds one suggested amount as a tappable chip. The chip shows the amount formatted as a ruble
 * price, and a tap passes the raw integer amount to onAmountClick.
 */
package com.ralroto.ralroto.choosecards.adapter.delegates

import com.ralroto.ralroto.R
import com.ralroto.ralroto.choosecards.adapter.items.AmountItem
import com.ralroto.ralroto.extensions.getFormattedRubPrice
import com.landazo.delegateadapter.delegate.KDelegateAdapter
import kotlinx.android.synthetic.main.item_amount_chip.*

class AmountItemDelegate(
    private val onAmountClick: (Int) -> Unit
) : KDelegateAdapter<AmountItem>() {
    override fun getLayoutId() = R.layout.item_amount_chip

    override fun isForViewType(item: Any) = item is AmountItem

    override fun KViewHolder.onBind(item: AmountItem) {
        vAmount.text = item.amount.getFormattedRubPrice()
        vAmount.setOnClickListener { onAmountClick(item.amount) }
    }

    // The item itself is the id, so the item's own equality decides which chips count as the same
    // entry.
    override fun AmountItem.getItemId(): Any = this
}
