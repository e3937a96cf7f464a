/*
 * Binds each ThemeItem to an item_cell_check_with_icon row. The title, the icon tint and the check
 * mark all follow isSelected. Clicks go to selectListener, and each row's id comes from its theme
 * value.
 */
package com.ralroto.ralroto.setuptheme

import androidx.core.view.isVisible
import com.ralroto.ralroto.R
import com.ralroto.ralroto.core.adapter.delegates.BaseDelegateAdapter
import com.ralroto.ralroto.extensions.color
import com.ralroto.ralroto.extensions.tint
import com.landazo.delegateadapter.delegate.KDelegateAdapter
import kotlinx.android.synthetic.main.item_cell_check_with_icon.*

class ThemeDelegateAdapter(private val selectListener: (selectedItem: ThemeItem) -> Unit) :
    BaseDelegateAdapter<ThemeItem>(
            R.layout.item_cell_check_with_icon,
            ThemeItem::class.java
    ) {
    override fun KDelegateAdapter.KViewHolder.onBind(item: ThemeItem) {
        vTitle.setText(item.themeName)
        // Selected rows use base_07 text and an accent icon; the others use base_06 text and a
        // base_05 icon.
        vTitle.setTextColor(itemView.color(if (item.isSelected) R.color.base_07 else R.color.base_06))
        vLogo.setImageDrawable(itemView.resources.getDrawable(item.icon, itemView.context.applicationContext.theme))
        vLogo.tint(itemView.color(if (item.isSelected) R.color.colorAccent else R.color.base_05))
        vCheck.isVisible = item.isSelected
        // The listener is reset on every bind, so a recycled view reports the item it currently
        // shows.
        itemView.setOnClickListener {
            selectListener(item)
        }

    }

    // Two items with the same theme value would get the same id.
    override fun ThemeItem.getItemId(): Any {
        return theme
    }
}
