/*
 * Shows the add-new-card entry in a delegate-based list: AddNewCardItem objects are routed here
 * and bound to their layout, and a tap anywhere on the row calls the supplied callback.
 */
package com.ralroto.ralroto.main.adapter.delegates

import com.ralroto.ralroto.R
import com.ralroto.ralroto.main.adapter.items.AddNewCardItem
import com.landazo.delegateadapter.delegate.KDelegateAdapter

class AddNewCardItemDelegate(
    private val onAddCardClick: () -> Unit
) : KDelegateAdapter<AddNewCardItem>() {

    override fun getLayoutId(): Int = R.layout.item_main_add_new_card

    override fun KDelegateAdapter.KViewHolder.onBind(item: AddNewCardItem) {
        itemView.setOnClickListener {
            onAddCardClick()
        }
    }

    override fun isForViewType(item: Any): Boolean {
        return item is AddNewCardItem
    }

    override fun AddNewCardItem.getItemId(): String {
        return id
    }
}
