/*
 * Binds a section subtitle row by showing its title. The title is also the item id, so two
 * subtitles with the same text share one id.
 */
package com.ralroto.ralroto.cards.choose_card.adapter.delegates

import com.ralroto.ralroto.R
import com.ralroto.ralroto.cards.choose_card.adapter.items.SubtitleItem
import com.ralroto.ralroto.core.adapter.delegates.BaseDelegateAdapter
import com.landazo.delegateadapter.delegate.KDelegateAdapter
import kotlinx.android.synthetic.main.item_subtitle.*

class SubtitleItemDelegate: BaseDelegateAdapter<SubtitleItem>(R.layout.item_subtitle, SubtitleItem::class.java) {
    override fun KDelegateAdapter.KViewHolder.onBind(item: SubtitleItem) {
        vTitle.text = item.title
    }

    override fun SubtitleItem.getItemId(): String {
        return title
    }
}
