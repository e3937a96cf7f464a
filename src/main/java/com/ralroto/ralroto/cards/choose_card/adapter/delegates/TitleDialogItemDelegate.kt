/*
 * Binds the dialog heading row by putting the item's title into vTitle. getItemId returns that
 * same title, so two headings with identical text give the same id.
 */
package com.ralroto.ralroto.cards.choose_card.adapter.delegates

import com.ralroto.ralroto.R
import com.ralroto.ralroto.cards.choose_card.adapter.items.TitleDialogItem
import com.ralroto.ralroto.core.adapter.delegates.BaseDelegateAdapter
import com.landazo.delegateadapter.delegate.KDelegateAdapter
import kotlinx.android.synthetic.main.item_dialog_title.*

class TitleDialogItemDelegate : BaseDelegateAdapter<TitleDialogItem>(
    R.layout.item_dialog_title,
    TitleDialogItem::class.java
) {
    override fun KDelegateAdapter.KViewHolder.onBind(item: TitleDialogItem) {
        vTitle.text = item.title
    }

    override fun TitleDialogItem.getItemId(): String {
        return title
    }
}
