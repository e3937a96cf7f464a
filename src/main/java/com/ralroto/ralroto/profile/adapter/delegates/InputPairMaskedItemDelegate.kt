/*
 * Binds a row holding two masked text inputs, each set up from one half of an InputMaskedPairItem.
 * onBind hands each half to bindInput with its own layout and edit text, and value changes leave
 * through onValueChange. Editor action listeners are attached once per holder, while mask, hint,
 * text, input type and rules are reapplied on every bind.
 */
package com.ralroto.ralroto.profile.adapter.delegates

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ralroto.ralroto.R
import com.ralroto.ralroto.component.edittext.DmEditText
import com.ralroto.ralroto.component.edittext.error.addValidation
import com.ralroto.ralroto.core.adapter.delegates.BaseDelegateAdapter
import com.ralroto.ralroto.extensions.setEditorActionListener
import com.ralroto.ralroto.extensions.setupMask
import com.ralroto.ralroto.profile.adapter.items.InputMaskedItem
import com.ralroto.ralroto.profile.adapter.items.InputMaskedPairItem
import com.ralroto.ralroto.profile.adapter.items.InputMaskedValue
import com.google.android.material.textfield.TextInputLayout
import com.landazo.delegateadapter.delegate.KDelegateAdapter
import kotlinx.android.synthetic.main.item_input_pair.*

class InputPairMaskedItemDelegate(
    private val onValueChange: (InputMaskedValue) -> Unit
) : BaseDelegateAdapter<InputMaskedPairItem>(R.layout.item_input_pair, InputMaskedPairItem::class.java) {

    override fun KDelegateAdapter.KViewHolder.onBind(item: InputMaskedPairItem) {
        item.first.apply {
            bindInput(this, vFirstInputLayout, vFirstEditText)
        }
        item.second.apply {
            bindInput(this, vSecondInputLayout, vSecondEditText)
        }
    }

    private fun bindInput(
        inputItem: InputMaskedItem,
        inputLayout: TextInputLayout,
        editText: DmEditText
    ) {
        // Clearing comes first, then setupMask, then setText, so whatever setupMask wires to
        // onValueChange is already in place when the item's value is written.
        editText.clearTextChangedListeners()
        editText.setupMask(inputItem.mask, inputItem.id, onValueChange)
        inputLayout.hint = inputItem.hint
        // A null value becomes an empty string, so text left from an item bound earlier to this
        // recycled view is overwritten.
        editText.setText(inputItem.value ?: "")
        // When inputType is null the setter is skipped, and the view keeps whatever type it
        // already had.
        inputItem.inputType?.let { editText.inputType = it }
        // A null rules array adds no validation; otherwise every rule is passed as a vararg.
        inputItem.rules?.let { inputLayout.addValidation(*it) }
    }

    // Both lookups are null-safe, so a layout without one of these ids skips that listener instead
    // of failing.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder = super.onCreateViewHolder(parent, viewType)
        viewHolder.itemView.findViewById<DmEditText?>(R.id.vFirstEditText)?.setEditorActionListener()
        viewHolder.itemView.findViewById<DmEditText?>(R.id.vSecondEditText)?.setEditorActionListener()
        return viewHolder
    }

    // The id is both halves paired, so it changes whenever either half differs by
    // InputMaskedItem's equals.
    override fun InputMaskedPairItem.getItemId(): Pair<InputMaskedItem, InputMaskedItem> =
        first to second
}
