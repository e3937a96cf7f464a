/*
 * Renders a TitleItem header with a progress bar while loading and an optional show-more link
 * whose tap sends the item id to onMoreClick.
 */
package com.ralroto.ralroto.main.adapter.delegates

import com.ralroto.ralroto.R
import com.ralroto.ralroto.extensions.visibleIf
import com.ralroto.ralroto.main.adapter.items.ItemWithPosition
import com.landazo.delegateadapter.delegate.KDelegateAdapter
import kotlinx.android.synthetic.main.item_main_page_title.*

class TitleItemDelegate(
    private val onMoreClick: (String) -> Unit
) : KDelegateAdapter<ItemWithPosition.TitleItem>() {
    override fun isForViewType(item: Any): Boolean {
        return item is ItemWithPosition.TitleItem
    }

    override fun ItemWithPosition.TitleItem.getItemId(): String {
        return id
    }

    override fun getLayoutId() = R.layout.item_main_page_title
    override fun KDelegateAdapter.KViewHolder.onBind(item: ItemWithPosition.TitleItem) {
        vTitle.text = item.title
        vProgressBar.visibleIf(item.isLoading)
        // A null expandTitle leaves the old text, but the link is then hidden below anyway.
        if (item.expandTitle != null) {
            vShowMore.text = item.expandTitle
        }
        vShowMore.setOnClickListener {
            onMoreClick(item.id)
        }
        // Example: isLoading false with expandTitle "All" shows the link; loading, null or empty
        // hides it.
        vShowMore.visibleIf(!item.isLoading && !item.expandTitle.isNullOrEmpty())
    }
}
