/*
 * Binds a TitleItem's title and optional subtitle into its layout. Items are identified by their
 * title text, so two items with equal titles share an id.
 */
package com.ralroto.ralroto.core.adapter.delegates

import com.ralroto.ralroto.R
import com.ralroto.ralroto.core.adapter.items.TitleItem
import com.ralroto.ralroto.extensions.setTextOrGone
import kotlinx.android.synthetic.main.item_title.*

class TitleItemDelegate : BaseDelegateAdapter<TitleItem>(
    R.layout.item_title,
    TitleItem::class.java
) {

    override fun KViewHolder.onBind(item: TitleItem) {
        vTitle.text = item.title
        vSubtitle.setTextOrGone(item.subtitle)
    }

    override fun TitleItem.getItemId() = title
}
