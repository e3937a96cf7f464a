/*
 * Renders a MenuListItem as a row holding its own nested RecyclerView, whose rows are drawn by
 * MenuItemDelegate with the click callback passed through. The view is set up once in onCreated,
 * which adds the layout manager, the inner adapter, an optional divider and outline clipping.
 * onBind then only swaps the inner adapter's data. A listId lets several instances serve one outer
 * adapter, each taking only lists with that id.
 */
package com.ralroto.ralroto.menu.adapter.delegates

import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.ralroto.ralroto.R
import com.ralroto.ralroto.component.DividerItemDecorator
import com.ralroto.ralroto.component.DmOutlineProvider
import com.ralroto.ralroto.extensions.toPx
import com.ralroto.ralroto.menu.adapter.items.MenuListItem
import com.landazo.delegateadapter.delegate.CompositeDelegateAdapter
import com.landazo.delegateadapter.delegate.KDelegateAdapter
import kotlinx.android.synthetic.main.item_menu_list.view.*

class MenuListDelegate(
    private val onMenuItemClick: (id: String) -> Unit,
    private val divider: Drawable? = null,
    private val listId: String? = null
) : KDelegateAdapter<MenuListItem>() {

    // Every list row this delegate creates gets an inner adapter of its own, so each row keeps its
    // own data.
    private fun createAdapter() = CompositeDelegateAdapter(MenuItemDelegate(onMenuItemClick))

    override fun onCreated(view: View) {
        super.onCreated(view)

        with(view.vRecyclerView) {
            // Nested scrolling is off so the inner list does not scroll on its own inside the
            // outer list.
            isNestedScrollingEnabled = false
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(view.context)
            adapter = createAdapter()

            // No decoration is added when divider is null, so rows are then drawn without
            // separators.
            this@MenuListDelegate.divider?.let {
                addItemDecoration(
                    DividerItemDecorator(
                        it,
                        dividerHorizontalPadding
                    )
                )
            }

            // The list is clipped to the outline that the provider builds from CORNER_RADIUS.
            outlineProvider = dmOutlineProvider
            clipToOutline = true
        }
    }

    override fun KDelegateAdapter.KViewHolder.onBind(item: MenuListItem) {
        // Replaces this row's inner adapter's data with its items.
        (itemView.vRecyclerView.adapter as CompositeDelegateAdapter).swapData(item.items)
    }

    // Without a list id every MenuListItem is handled
    override fun isForViewType(item: Any): Boolean =
        item is MenuListItem && (listId == null || item.id == listId)

    override fun MenuListItem.getItemId(): String = id

    override fun getLayoutId(): Int = R.layout.item_menu_list

    companion object {

        private val dividerHorizontalPadding = 24.toPx

        private val CORNER_RADIUS = 10.toPx.toFloat()

    }

    // One provider instance is shared by every row this delegate creates.
    private val dmOutlineProvider = DmOutlineProvider(CORNER_RADIUS)

}
