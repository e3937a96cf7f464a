/*
 * Binds a MainStoryItem to item_main_page_story, coloring its title and underline by opened state,
 * and reports each tap with the story id to onMainStoryClick.
 */
package com.ralroto.ralroto.main.adapter.delegates

import com.ralroto.ralroto.R
import com.ralroto.ralroto.core.adapter.delegates.BaseDelegateAdapter
import com.ralroto.ralroto.extensions.color
import com.ralroto.ralroto.stories.main.MainStoryItem
import com.landazo.delegateadapter.delegate.KDelegateAdapter
import kotlinx.android.synthetic.main.item_main_page_story.*

class StoryItemDelegate(
    private val onMainStoryClick: (String) -> Unit
) : BaseDelegateAdapter<MainStoryItem>(R.layout.item_main_page_story, MainStoryItem::class.java) {
    override fun KDelegateAdapter.KViewHolder.onBind(item: MainStoryItem) {
        vTitle.text = item.title
        // The colors mirror each other: an opened story uses base_05 for both title and line, an
        // unopened one base_08 text with a colorAccent line.
        vTitle.setTextColor(itemView.color(if (item.isOpened) R.color.base_05 else R.color.base_08))
        vLine.setBackgroundColor(itemView.color(if (!item.isOpened) R.color.colorAccent else R.color.base_05))
        // The listener is set again on every bind, so a reused view reports the current item's id.
        itemView.setOnClickListener {
            onMainStoryClick(item.id)
        }
    }

    override fun MainStoryItem.getItemId(): String = id
}
