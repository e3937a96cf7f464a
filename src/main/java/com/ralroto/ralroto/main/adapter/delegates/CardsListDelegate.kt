/*
 * Renders a CardListItem as a horizontally scrolling, start-snapping row of cards nested inside
 * the outer list. The nested RecyclerView is set up in onCreated, while onBind only pushes the
 * item's cards into a lazily built inner adapter. That adapter hands each card to CardItemDelegate
 * with the layout, theme and page flags given here, and card taps go from it straight to
 * onCardClick.
 */
package com.ralroto.ralroto.main.adapter.delegates

import android.view.Gravity
import android.view.View
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralroto.ralroto.R
import com.ralroto.ralroto.cards.CardItem
import com.ralroto.ralroto.cards.CardItemDelegate
import com.ralroto.ralroto.main.adapter.items.CardListItem
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper
import com.landazo.delegateadapter.delegate.CompositeDelegateAdapter
import com.landazo.delegateadapter.delegate.KDelegateAdapter

class CardsListDelegate(
    @LayoutRes
    private val cardLayoutId: Int = R.layout.item_main_page_card,
    private val onCardClick: (CardItem) -> Unit,
    private val isDarkTheme: Boolean,
    private val isMainPage: Boolean
) : KDelegateAdapter<CardListItem>() {

    /**
     * Built once per delegate instance, so every nested list this delegate creates shares the same
     * adapter, and each bind replaces the cards it holds.
     */
    private val adapter by lazy {
        CompositeDelegateAdapter(
            CardItemDelegate(
                cardLayoutId,
                isMainPage,
                isDarkTheme,
                onCardClick
            )
        )
    }

    override fun onCreated(view: View) {
        super.onCreated(view)
        with(view.findViewById<RecyclerView>(R.id.vRecyclerView)) {
            // The horizontal child keeps its scrolls to itself, and fixed size lets it skip
            // relayout of its own bounds when the card list changes.
            isNestedScrollingEnabled = false
            setHasFixedSize(true)

            layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
            // Snapping to START leaves the first visible card aligned with the list's leading edge
            // after a fling.
            GravitySnapHelper(
                    Gravity.START
                ).attachToRecyclerView(this)

            adapter = this@CardsListDelegate.adapter
        }
    }

    override fun getLayoutId(): Int = R.layout.item_main_page_cards_list

    override fun KDelegateAdapter.KViewHolder.onBind(item: CardListItem) {
        this@CardsListDelegate.adapter.swapData(item.cards)
    }

    override fun isForViewType(item: Any): Boolean {
        return item is CardListItem
    }

    override fun CardListItem.getItemId(): List<CardItem> {
        return cards
    }
}
