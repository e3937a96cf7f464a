/*
 * Binds a masked text input row. The mask set up for the item's id reports edits to the host as
 * InputMaskedValue. The hint, stored value, cursor position at the end of that value and any input
 * type the item gives are applied after the mask.
 */
package com.ralroto.ralroto.profile.adapter.delegates

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ralroto.ralroto.R
import com.ralroto.ralroto.core.adapter.delegates.BaseDelegateAdapter
import com.ralroto.ralroto.extensions.setEditorActionListener
import com.ralroto.ralroto.extensions.setupMask
import com.ralroto.ralroto.profile.adapter.items.InputMaskedItem
import com.ralroto.ralroto.profile.adapter.items.InputMaskedValue
import com.landazo.delegateadapter.delegate.KDelegateAdapter
import kotlinx.android.synthetic.main.item_input.*
import kotlinx.android.synthetic.main.item_input.view.*

class InputMaskedItemDelegate(
    private val onValueChange: ((InputMaskedValue) -> Unit)
) :
    BaseDelegateAdapter<InputMaskedItem>(R.layout.item_input, InputMaskedItem::class.java) {

    override fun KDelegateAdapter.KViewHolder.onBind(item: InputMaskedItem) {
        vEditText.clearTextChangedListeners()

        // Set up after old listeners are cleared and before the stored value is written into the
        // field.
        vEditText.setupMask(item.mask, item.id, onValueChange)

        vInputLayout.hint = item.hint
        vEditText.setText(item.value ?: "")

        item.value?.let { vEditText.setSelection(it.length) }
        // Applied after the text, and only when the item gives one; otherwise the field keeps its
        // current type.
        item.inputType?.let {
            vEditText.inputType = it
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder = super.onCreateViewHolder(parent, viewType)
        viewHolder.itemView.vEditText.setEditorActionListener()
        return viewHolder
    }

    override fun InputMaskedItem.getItemId(): String = id

}
