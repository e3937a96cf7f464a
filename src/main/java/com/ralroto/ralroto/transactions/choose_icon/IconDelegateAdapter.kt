/*
 * Binds one IconItem in the icon grid, tints it by selection state, and reports clicks with the
 * item's name.
 */
package com.ralroto.ralroto.transactions.choose_icon

import com.ralroto.ralroto.R
import com.ralroto.ralroto.core.adapter.delegates.BaseDelegateAdapter
import com.ralroto.ralroto.extensions.drawable
import com.ralroto.ralroto.extensions.toDrawableWithTint
import com.landazo.delegateadapter.delegate.KDelegateAdapter
import kotlinx.android.synthetic.main.item_icon.*

class IconDelegateAdapter(
    private val selectListener: (icon: String) -> Unit
) : BaseDelegateAdapter<IconItem>(
    R.layout.item_icon,
    IconItem::class.java
) {
    override fun KDelegateAdapter.KViewHolder.onBind(item: IconItem) {
        // Selected icons are drawn in colorWhite on an accent_color background, and other icons in
        // base_05 on the untinted border.
        vIcon.setImageDrawable(
            item.icon.toDrawableWithTint(
                itemView.context,
                if (item.isSelected) R.color.colorWhite else R.color.base_05
            )
        )
        vIcon.setBackgroundDrawable(
            if (item.isSelected) R.drawable.bg_border_corner_8dp.toDrawableWithTint(
                itemView.context,
                R.color.accent_color
            ) else itemView.drawable(R.drawable.bg_border_corner_8dp)
        )

        // name comes from the enum title, so the listener receives a string like "money-bill".
        itemView.setOnClickListener { selectListener(item.name) }
    }

    // Names are distinct for every icon, so each one identifies its item.
    override fun IconItem.getItemId(): Any {
        return name
    }
}
