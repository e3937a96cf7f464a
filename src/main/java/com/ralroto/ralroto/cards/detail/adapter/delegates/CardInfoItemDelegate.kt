/*
 * Binds a CardInfoItem into the item_card_info layout for a delegate-based RecyclerView adapter,
 * writing its name into the title view and its info into the info view.
 */
package com.ralroto.ralroto.cards.detail.adapter.delegates

import com.ralroto.ralroto.R
import com.ralroto.ralroto.cards.detail.adapter.items.CardInfoItem
import com.ralroto.ralroto.core.adapter.delegates.BaseDelegateAdapter
import com.landazo.delegateadapter.delegate.KDelegateAdapter
import kotlinx.android.synthetic.main.item_card_info.*

class CardInfoItemDelegate : BaseDelegateAdapter<CardInfoItem>(
    R.layout.item_card_info, CardInfoItem::class.java
) {

    override fun KDelegateAdapter.KViewHolder.onBind(item: CardInfoItem) {
        vTitle.text = item.name
        vInfo.text = item.info
    }

    // The id is the name and info pair, so two rows with equal name and info produce equal ids.
    override fun CardInfoItem.getItemId() = Pair(name, info)

}
