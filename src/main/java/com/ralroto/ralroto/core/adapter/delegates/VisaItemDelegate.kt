/*
 * Binds a VisaItem as a clickable card whose colors depend on the theme flag given at
 * construction, not on the item. In dark theme the title uses the accent color over a base_02
 * tint; otherwise a white title sits over an accent tint. A click calls onClick without any item
 * data.
 */
package com.ralroto.ralroto.core.adapter.delegates

import android.content.res.ColorStateList
import com.ralroto.ralroto.R
import com.ralroto.ralroto.core.adapter.items.VisaItem
import com.ralroto.ralroto.extensions.color
import kotlinx.android.synthetic.main.item_visa.*

class VisaItemDelegate(
    private val isDarkTheme: Boolean, private val onClick: () -> Unit
) : BaseDelegateAdapter<VisaItem>(R.layout.item_visa, VisaItem::class.java) {

    override fun KViewHolder.onBind(item: VisaItem) {
        vTitle.setTextColor(vTitle.color(if (isDarkTheme) R.color.accent_color else R.color.colorWhite))

        itemView.setOnClickListener { onClick() }
        itemView.backgroundTintList = ColorStateList.valueOf(
            itemView.color(if (isDarkTheme) R.color.base_02 else R.color.accent_color)
        )
    }

    override fun VisaItem.getItemId() = VisaItem::class.java.simpleName
}
