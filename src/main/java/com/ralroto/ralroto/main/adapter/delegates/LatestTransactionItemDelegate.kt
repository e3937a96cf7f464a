/*
 * Shows one recent transaction row with date, amount, sender and recipient names and cards,
 * theme-dependent card icons and an optional status badge. View holders come from
 * BaseDelegateAdapter and get a shared rounded outline with clipping. onBind rewrites the texts
 * and icons on each bind, and taps pass only the transaction id to the callback.
 */
package com.ralroto.ralroto.main.adapter.delegates

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ralroto.ralroto.R
import com.ralroto.ralroto.component.DmOutlineProvider
import com.ralroto.ralroto.core.adapter.delegates.BaseDelegateAdapter
import com.ralroto.ralroto.extensions.loadImageOrGone
import com.ralroto.ralroto.extensions.toPx
import com.ralroto.ralroto.extensions.visibleIf
import com.ralroto.ralroto.transactions.LatestTransactionItem
import com.landazo.delegateadapter.delegate.KDelegateAdapter
import kotlinx.android.synthetic.main.item_main_page_transaction.*

class LatestTransactionItemDelegate(
    private val isDarkTheme: Boolean,
    private val onLatestTransactionClick: (id: String) -> Unit
) : BaseDelegateAdapter<LatestTransactionItem>(
        R.layout.item_main_page_transaction,
        LatestTransactionItem::class.java
    ) {

    private val dmOutlineProvider = DmOutlineProvider(CORNER_RADIUS, 0f)

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val superViewHolder = super.onCreateViewHolder(parent, viewType)

        superViewHolder.itemView.apply {
            outlineProvider = dmOutlineProvider
            clipToOutline = true
        }

        return superViewHolder
    }

    override fun KDelegateAdapter.KViewHolder.onBind(item: LatestTransactionItem) {
        vDate.text = item.date
        vAmount.text = item.money
        vFromName.text = item.senderName
        vFromCard.text = item.senderCard
        // A null recipient name becomes an empty string, so a recycled row does not keep the
        // previous name.
        vToName.text = item.recipientName ?: ""
        vToCard.text = item.recipientCard
        // isDarkTheme selects which URL getUrl returns, and a missing icon passes null to
        // loadImageOrGone.
        vFromIcon.loadImageOrGone(item.senderCardIcon?.getUrl(isDarkTheme))
        vToIcon.loadImageOrGone(item.recipientCardIcon?.getUrl(isDarkTheme))

        // The badge is shown only when a status icon exists; for example, a null statusIcon hides
        // it whatever statusBackground holds.
        vStatusTransaction.visibleIf(
            item.statusIcon != null
        )

        item.statusIcon?.let {
            vStatusTransaction.setImageResource(it)
        }

        // When statusBackground is null, the badge keeps the background it already had.
        item.statusBackground?.let {
            vStatusTransaction.setBackgroundResource(it)
        }

        itemView.setOnClickListener {
            onLatestTransactionClick(item.id)
        }
    }

    override fun LatestTransactionItem.getItemId(): String {
        return id
    }

    companion object {
        private val CORNER_RADIUS = 10.toPx.toFloat()
    }
}
