/*
 * Binds an EditCardNameItem to the item_edit_card_name layout by copying its name and card number
 * into the two text views.
 */
package com.ralroto.ralroto.cards.edit.adapter.delegates

import com.ralroto.ralroto.R
import com.ralroto.ralroto.cards.edit.adapter.items.EditCardNameItem
import com.ralroto.ralroto.core.adapter.delegates.BaseDelegateAdapter
import com.landazo.delegateadapter.delegate.KDelegateAdapter
import kotlinx.android.synthetic.main.item_edit_card_name.*

class EditCardNameItemDelegate : BaseDelegateAdapter<EditCardNameItem>(
    R.layout.item_edit_card_name,
    EditCardNameItem::class.java
) {

    // The name alone serves as the item key, so the card number plays no part in it.
    override fun EditCardNameItem.getItemId(): String = name

    override fun KDelegateAdapter.KViewHolder.onBind(item: EditCardNameItem) {
        vUserName.text = item.name
        vCardNumber.text = item.cardNumber
    }
}
