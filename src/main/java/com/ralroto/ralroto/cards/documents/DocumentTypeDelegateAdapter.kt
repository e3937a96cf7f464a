/*
 * Binds one document type row: shows its name, picks its text colour and check mark from the
 * selection flag, and passes taps on the row to the supplied listener.
 */
package com.ralroto.ralroto.cards.documents

import android.view.View

import com.ralroto.ralroto.R
import com.ralroto.ralroto.core.adapter.delegates.BaseDelegateAdapter
import com.ralroto.ralroto.extensions.color
import com.landazo.delegateadapter.delegate.KDelegateAdapter

import kotlinx.android.synthetic.main.item_cell_check_with_icon_dialog.*

class DocumentTypeDelegateAdapter(
    private val selectListener: (item: DocumentTypeItem) -> Unit
) : BaseDelegateAdapter<DocumentTypeItem>(
    R.layout.item_cell_check_with_icon_dialog,
    DocumentTypeItem::class.java
) {

    // Rows are identified by the item's id string.
    override fun DocumentTypeItem.getItemId(): Any = id

    override fun KDelegateAdapter.KViewHolder.onBind(item: DocumentTypeItem) {
        vTitle.text = item.name
        vTitle.setTextColor(
            itemView.color(
                if (item.isSelected) R.color.base_07 else R.color.base_06
            )
        )
        // Unselected rows use GONE, so the check mark takes no space.
        vCheck.visibility = if (item.isSelected) View.VISIBLE else View.GONE
        itemView.setOnClickListener {
            selectListener.invoke(item)
        }
    }

}
