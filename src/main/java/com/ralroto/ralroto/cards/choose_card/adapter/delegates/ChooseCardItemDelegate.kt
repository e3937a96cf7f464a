/*
 * Binds a saved-card row: it shows the name, payment-system logo and number, sends delete and
 * whole-row taps to the constructor callbacks with the card id, and keeps the swipe-open state on
 * the item.
 */
package com.ralroto.ralroto.cards.choose_card.adapter.delegates

import com.ralroto.ralroto.R
import com.ralroto.ralroto.cards.choose_card.adapter.items.ChooseCardItem
import com.ralroto.ralroto.component.swipe.OnSwipeListener
import com.ralroto.ralroto.core.adapter.delegates.BaseDelegateAdapter
import com.ralroto.ralroto.extensions.loadImageFromUrl
import com.landazo.delegateadapter.delegate.KDelegateAdapter
import kotlinx.android.synthetic.main.item_choose_card.*

class ChooseCardItemDelegate(
    private val isDarkTheme: Boolean,
    private val onCardClick: (id: String) -> Unit,
    private val onDeleteClick: (id: String) -> Unit
) : BaseDelegateAdapter<ChooseCardItem>(R.layout.item_choose_card, ChooseCardItem::class.java) {

    override fun KDelegateAdapter.KViewHolder.onBind(item: ChooseCardItem) {
        vNameCard.text = item.name
        // The theme is fixed when the delegate is built, so the logo variant changes only with a
        // new delegate.
        vLogoPaymentSystem.loadImageFromUrl(item.iconPaymentSystem.getUrl(isDarkTheme))
        vCardNumber.text = item.cardNumber
        vDelete.setOnClickListener {
            onDeleteClick.invoke(item.id)
        }
        swipeContainer.setOnSwipeListener(object : OnSwipeListener {
            override fun onSwipe(isExpanded: Boolean) {
                item.isExpanded = isExpanded
            }

        })
        // The stored flag is passed to the container, so a recycled row shows open or closed as
        // the user last left it; the listener above keeps that flag current.
        swipeContainer.apply(item.isExpanded)
        itemView.setOnClickListener {
            onCardClick.invoke(item.id)
        }
    }

    override fun ChooseCardItem.getItemId(): String {
        return id
    }
}
