/*
 * Shows the commission loading layout for a LoadingItem. Its toString result serves as its id, so
 * equal strings mean the same list entry.
 */
package com.ralroto.ralroto.choosecards.adapter.delegates

import com.ralroto.ralroto.R
import com.ralroto.ralroto.choosecards.adapter.items.LoadingItem
import com.ralroto.ralroto.core.adapter.delegates.BaseDelegateAdapter

class LoadingItemDelegate : BaseDelegateAdapter<LoadingItem>(
    R.layout.item_commission_loading,
    LoadingItem::class.java
) {
    override fun LoadingItem.getItemId() = toString()
}
