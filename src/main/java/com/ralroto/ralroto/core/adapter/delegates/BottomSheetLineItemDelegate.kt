/*
 * Shows a BottomSheetLineItem with a static layout and no binding, and all such items share their
 * class name as id.
 */
package com.ralroto.ralroto.core.adapter.delegates

import com.ralroto.ralroto.R
import com.ralroto.ralroto.core.adapter.items.BottomSheetLineItem

class BottomSheetLineItemDelegate : BaseDelegateAdapter<BottomSheetLineItem>(
    R.layout.item_bottom_sheet_line,
    BottomSheetLineItem::class.java
) {

    override fun BottomSheetLineItem.getItemId() = BottomSheetLineItem::class.java.simpleName
}
