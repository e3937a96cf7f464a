/*
 * Renders an ActionItem as a row of up to three buttons (left, center and right), each filled from
 * an optional ActionDetailItem. onBind hands each slot to bind, which shows and sets up the button
 * or hides it when the slot is null. Clicking a shown button reports that action's id through
 * onActionClick. Every ActionItem gets the same item id, its class name.
 */
package com.ralroto.ralroto.core.adapter.delegates

import androidx.appcompat.widget.AppCompatButton
import com.ralroto.ralroto.R
import com.ralroto.ralroto.core.adapter.items.ActionDetailItem
import com.ralroto.ralroto.core.adapter.items.ActionItem
import com.ralroto.ralroto.extensions.drawable
import com.ralroto.ralroto.extensions.gone
import com.ralroto.ralroto.extensions.setDrawablePosition
import com.ralroto.ralroto.extensions.visible
import com.landazo.delegateadapter.delegate.KDelegateAdapter
import kotlinx.android.synthetic.main.item_action.*

class ActionItemDelegate(
    private val onActionClick: (String) -> Unit
) : BaseDelegateAdapter<ActionItem>(
    R.layout.item_action,
    ActionItem::class.java
) {

    override fun KDelegateAdapter.KViewHolder.onBind(item: ActionItem) {
        bind(vLeftAction, item.leftAction)
        bind(vCenterAction, item.centerAction)
        bind(vRightAction, item.rightAction)
    }

    // Shows the button for the given action, or hides it when there is none
    private fun bind(
        actionButton: AppCompatButton,
        actionItem: ActionDetailItem?
    ) {
        actionItem?.let { action ->
            with(actionButton) {
                visible()
                text = action.title
                setDrawablePosition(top = drawable(action.icon))
                // The listener is set again on every bind, so a recycled button reports the id of
                // the item it now shows.
                setOnClickListener {
                    onActionClick(actionItem.id)
                }
            }
        } ?: actionButton.gone()
    }

    override fun ActionItem.getItemId() = ActionItem::class.java.simpleName
}
