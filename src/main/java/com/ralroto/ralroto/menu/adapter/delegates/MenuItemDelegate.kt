/*
 * Binds a MenuItem into the item_menu row layout. It sets the title and shows or hides the icon
 * and value views depending on whether those fields are null. It reports a click by passing the
 * item's id to the callback given at construction.
 */
package com.ralroto.ralroto.menu.adapter.delegates

import com.ralroto.ralroto.R
import com.ralroto.ralroto.core.adapter.delegates.BaseDelegateAdapter
import com.ralroto.ralroto.extensions.drawable
import com.ralroto.ralroto.extensions.gone
import com.ralroto.ralroto.extensions.setDrawablePosition
import com.ralroto.ralroto.extensions.visible
import com.ralroto.ralroto.menu.adapter.items.MenuItem
import com.landazo.delegateadapter.delegate.KDelegateAdapter
import kotlinx.android.synthetic.main.item_menu.view.*

class MenuItemDelegate(
    private val onMenuItemClick: (id: String) -> Unit
) : BaseDelegateAdapter<MenuItem>(
    R.layout.item_menu, MenuItem::class.java
) {

    override fun KDelegateAdapter.KViewHolder.onBind(item: MenuItem) {

        with(containerView) {
            vMenuTitle.text = item.title

            // The icon and value views are set both ways on every bind, so a reused row view never
            // keeps the previous item's icon or value.
            item.icon?.let {
                vMenuIcon.visible()
                vMenuIcon.setImageResource(it)
            } ?: vMenuIcon.gone()

            // With a value shown the arrow drawable is cleared, otherwise the value is hidden and the
            // title gets a right arrow
            item.value?.let {
                vMenuValue.text = it
                vMenuValue.visible()
                vMenuTitle.setDrawablePosition()
            } ?: run {
                vMenuValue.gone()
                vMenuTitle.setDrawablePosition(
                    null, null, itemView.drawable(R.drawable.ic_arrow_right)
                )
            }
        }

        // A new listener is set on each bind, so a click reports the id of the item bound now
        // rather than an earlier one.
        itemView.setOnClickListener {
            onMenuItemClick(item.id)
        }
    }

    // Returns the same id that a click passes to onMenuItemClick.
    override fun MenuItem.getItemId(): String = id

}
