/*
 * Shows a ProgressItem with a static layout and no binding, and every such item shares one id, its
 * class name.
 */
package com.ralroto.ralroto.core.adapter.delegates

import com.ralroto.ralroto.R
import com.ralroto.ralroto.core.adapter.items.ProgressItem

class ProgressItemDelegate : BaseDelegateAdapter<ProgressItem>(
    R.layout.item_progress,
    ProgressItem::class.java
) {

    override fun ProgressItem.getItemId() = ProgressItem::class.java.simpleName
}
