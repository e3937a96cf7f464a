/*
 * Renders a CardNameItem in item_card_name as the card name text plus bank and payment-system
 * logos, each URL chosen by the isDarkTheme flag given at construction.
 */
package com.ralroto.ralroto.cards.detail.adapter.delegates

import com.ralroto.ralroto.R
import com.ralroto.ralroto.cards.detail.adapter.items.CardNameItem
import com.ralroto.ralroto.core.adapter.delegates.BaseDelegateAdapter
import com.ralroto.ralroto.extensions.loadImageFromUrl
import com.ralroto.ralroto.extensions.loadImageOrGone
import com.landazo.delegateadapter.delegate.KDelegateAdapter
import kotlinx.android.synthetic.main.item_card_name.*

class CardNameItemDelegate(
    private val isDarkTheme: Boolean
) : BaseDelegateAdapter<CardNameItem>(
    R.layout.item_card_name, CardNameItem::class.java
) {

    override fun KDelegateAdapter.KViewHolder.onBind(item: CardNameItem) {
        vNameCard.text = item.name
        // iconBank may be null, in which case loadImageOrGone gets a null URL; the payment-system
        // icon below is never null here.
        vLogoBank.loadImageOrGone(item.iconBank?.getUrl(isDarkTheme))
        vLogoPaymentSystem.loadImageFromUrl(item.iconPaymentSystem.getUrl(isDarkTheme))
    }

    // Only the name serves as id, so two cards with the same name give the same id.
    override fun CardNameItem.getItemId() = name

}
