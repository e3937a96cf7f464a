/*
 * Binds an EditCardTitleItem to the item_edit_card_title layout, showing the title and two logos
 * whose URLs come from getUrl with the theme flag fixed at construction.
 */
package com.ralroto.ralroto.cards.edit.adapter.delegates

import com.ralroto.ralroto.R
import com.ralroto.ralroto.cards.edit.adapter.items.EditCardTitleItem
import com.ralroto.ralroto.core.adapter.delegates.BaseDelegateAdapter
import com.ralroto.ralroto.extensions.loadImageFromUrl
import com.ralroto.ralroto.extensions.loadImageOrGone
import com.landazo.delegateadapter.delegate.KDelegateAdapter
import kotlinx.android.synthetic.main.item_edit_card_title.*

class EditCardTitleItemDelegate(
    private val isDarkTheme: Boolean
) : BaseDelegateAdapter<EditCardTitleItem>(
    R.layout.item_edit_card_title,
    EditCardTitleItem::class.java
) {

    override fun EditCardTitleItem.getItemId(): String = title

    override fun KDelegateAdapter.KViewHolder.onBind(item: EditCardTitleItem) {
        vEditTitle.text = item.title
        // The bank logo is optional: a null logo passes a null URL to loadImageOrGone.
        vLogoBank.loadImageOrGone(item.logoBank?.getUrl(isDarkTheme))
        // The payment-system logo type is non-null, so this row takes the plain URL loader.
        vLogoPaymentSystem.loadImageFromUrl(item.logoPaymentSystem.getUrl(isDarkTheme))
    }
}
