/*
 * Binds a MenuUserNameItem into the item_menu_user_name layout by setting its name as the row
 * text.
 */
package com.ralroto.ralroto.menu.adapter.delegates

import com.ralroto.ralroto.R
import com.ralroto.ralroto.core.adapter.delegates.BaseDelegateAdapter
import com.ralroto.ralroto.menu.adapter.items.MenuUserNameItem
import com.landazo.delegateadapter.delegate.KDelegateAdapter
import kotlinx.android.synthetic.main.item_menu_user_name.view.*

class MenuUserNameDelegate : BaseDelegateAdapter<MenuUserNameItem>(
    R.layout.item_menu_user_name,
    MenuUserNameItem::class.java
) {

    override fun KDelegateAdapter.KViewHolder.onBind(item: MenuUserNameItem) {
        containerView.vMenuUserName.text = item.name
    }

    // The name doubles as the item id, so two items with equal names share an id.
    override fun MenuUserNameItem.getItemId(): String = name

}
