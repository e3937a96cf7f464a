/*
 * Binds support topic rows for a selection dialog: the selected topic gets the base_07 title
 * colour and a visible check mark, while the others get base_06 and no check. A tap hands the
 * bound item to the listener, which decides what selection means.
 */
package com.ralroto.ralroto.support

import androidx.core.view.isVisible
import com.ralroto.ralroto.R
import com.ralroto.ralroto.core.adapter.delegates.BaseDelegateAdapter
import com.ralroto.ralroto.extensions.color
import com.landazo.delegateadapter.delegate.KDelegateAdapter
import kotlinx.android.synthetic.main.item_cell_check_with_icon_dialog.view.*

class SubjectDelegateAdapter(private val selectListener: (SupportTopicItem) -> Unit) : BaseDelegateAdapter<SupportTopicItem>(
    layout = R.layout.item_cell_check_with_icon_dialog,
    clazz = SupportTopicItem::class.java
) {
    override fun KDelegateAdapter.KViewHolder.onBind(item: SupportTopicItem) {
        containerView.vTitle.text = item.name
        containerView.vTitle.setTextColor(itemView.color(
            if (item.isSelected) R.color.base_07 else R.color.base_06
        ))

        containerView.vCheck.isVisible = item.isSelected
        // The listener captures the item bound at this moment, so a rebound holder reports its new
        // item.
        itemView.setOnClickListener { selectListener(item) }
    }

    // Uses the topic id as the row identity when the base adapter compares items.
    override fun SupportTopicItem.getItemId(): Any = id
}
