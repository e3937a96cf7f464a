/*
 * Shows a read-only card row from a CardNumberItem, filling the holder name and card number views
 * in item_card_number.
 */
package com.ralroto.ralroto.cards.detail.adapter.delegates

import com.ralroto.ralroto.R
import com.ralroto.ralroto.cards.detail.adapter.items.CardNumberItem
import com.ralroto.ralroto.core.adapter.delegates.BaseDelegateAdapter
import com.landazo.delegateadapter.delegate.KDelegateAdapter
import kotlinx.android.synthetic.main.item_card_number.*

class CardNumberItemDelegate : BaseDelegateAdapter<CardNumberItem>(
    R.layout.item_card_number, CardNumberItem::class.java
) {

    override fun KDelegateAdapter.KViewHolder.onBind(item: CardNumberItem) {
        vUserName.text = item.userName
        vCardNumber.text = item.number
    }

    // The card number alone is the id, so rows with equal numbers but different user names share
    // an id.
    override fun CardNumberItem.getItemId() = number

}
