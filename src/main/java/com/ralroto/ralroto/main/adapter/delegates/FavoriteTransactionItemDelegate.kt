/*
 * Shows a favorite transaction as a tappable card with rounded, clipped corners.
 * BaseDelegateAdapter builds the view holder from the fixed layout, and the override then attaches
 * one outline provider shared by all holders. onBind fills the name, both card labels and the
 * icon, and a tap reports only the item's id.
 */
package com.ralroto.ralroto.main.adapter.delegates

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ralroto.ralroto.R
import com.ralroto.ralroto.component.DmOutlineProvider
import com.ralroto.ralroto.core.adapter.delegates.BaseDelegateAdapter
import com.ralroto.ralroto.extensions.toPx
import com.ralroto.ralroto.transactions.FavoriteTransactionItem
import com.landazo.delegateadapter.delegate.KDelegateAdapter
import kotlinx.android.synthetic.main.item_main_page_favorite_transaction.*

class FavoriteTransactionItemDelegate(
    private val onFavoriteTransactionClick: (id: String) -> Unit
) : BaseDelegateAdapter<FavoriteTransactionItem>(
        R.layout.item_main_page_favorite_transaction,
        FavoriteTransactionItem::class.java
    ) {

    private val dmOutlineProvider = DmOutlineProvider(CORNER_RADIUS)

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val superViewHolder = super.onCreateViewHolder(parent, viewType)

        superViewHolder.itemView.apply {
            outlineProvider = dmOutlineProvider
            // Clipping to the outline makes the content follow the rounded corners, not just the
            // shadow.
            clipToOutline = true
        }

        return superViewHolder
    }

    override fun KDelegateAdapter.KViewHolder.onBind(item: FavoriteTransactionItem) {
        vFavName.text = item.title
        vFromCard.text = item.fromCard
        vToCard.text = item.toCard
        vFavIconView.setImageResource(item.icon)

        // Set again on every bind, so a recycled view reports the id of the item it now shows.
        itemView.setOnClickListener {
            onFavoriteTransactionClick(item.id)
        }
    }

    override fun FavoriteTransactionItem.getItemId(): String {
        return id
    }

    companion object {
        private val CORNER_RADIUS = 10.toPx.toFloat()
    }
}
