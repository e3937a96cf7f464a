/*
 * Shows a divider row using the given layout. Several instances can share DividerItem, and an item
 * goes only to the instance whose type string matches its own.
 */
package com.ralroto.ralroto.main.adapter.delegates

import androidx.annotation.LayoutRes
import com.ralroto.ralroto.core.adapter.delegates.BaseDelegateAdapter
import com.ralroto.ralroto.main.adapter.items.DividerItem

class DividerDelegate(
    private val type: String,
    @LayoutRes layoutId: Int
) : BaseDelegateAdapter<DividerItem>(layoutId, DividerItem::class.java) {

    override fun isForViewType(item: Any): Boolean {
        return item is DividerItem && item.type == type
    }

    override fun DividerItem.getItemId(): String {
        return id
    }
}
