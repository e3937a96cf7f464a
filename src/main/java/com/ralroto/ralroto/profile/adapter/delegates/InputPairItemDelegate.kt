/*
 * Binds a row of two text inputs, each described by its own InputItem, through one shared routine.
 * bindInput drops the filters a previous bind added and sets the field's hint, value, input type,
 * caps and domestic filters, IME option and validation rules. It also attaches a TextWatcher that
 * reports every edit as the input's id and text. Both edit texts get the editor action listener
 * once, when the holder is created.
 */
package com.ralroto.ralroto.profile.adapter.delegates

import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ralroto.ralroto.R
import com.ralroto.ralroto.component.edittext.DmEditText
import com.ralroto.ralroto.component.edittext.error.addValidation
import com.ralroto.ralroto.core.adapter.delegates.BaseDelegateAdapter
import com.ralroto.ralroto.extensions.setEditorActionListener
import com.ralroto.ralroto.profile.adapter.items.InputItem
import com.ralroto.ralroto.profile.adapter.items.InputPairItem
import com.google.android.material.textfield.TextInputLayout
import com.landazo.delegateadapter.delegate.KDelegateAdapter
import kotlinx.android.synthetic.main.item_input_pair.*
import kotlinx.android.synthetic.main.item_input_pair.view.*

class InputPairItemDelegate(
    private val onValueChange: ((String, String) -> Unit)
) : BaseDelegateAdapter<InputPairItem>(R.layout.item_input_pair, InputPairItem::class.java) {

    override fun KDelegateAdapter.KViewHolder.onBind(item: InputPairItem) {
        // Both halves go through the same routine, so each field reports edits under its own
        // input's id through the shared onValueChange.
        item.first.let {
            bindInput(it, vFirstInputLayout, vFirstEditText)
        }

        item.second.let {
            bindInput(it, vSecondInputLayout, vSecondEditText)
        }
    }

    private fun bindInput(
        input: InputItem,
        inputLayout: TextInputLayout,
        editText: DmEditText
    ) {
        // Listeners are cleared before setText, and the new watcher is added after it, so writing
        // the stored value does not reach onValueChange.
        editText.clearTextChangedListeners()

        inputLayout.hint = input.hint
        editText.setText(input.value ?: "")

        input.inputType?.let { editText.inputType = it }

        editText.run {
            // The filters a previous item of this field added are dropped first.
            filters = filters.filterNot { it is InputFilter.AllCaps || it is DomesticInputFilter }.toMutableList().apply {
                if (input.allCaps == true) add(InputFilter.AllCaps())
                // This overrides any inputType applied from the item just above.
                if (input.domesticInput == true) {
                    add(DomesticInputFilter())
                    editText.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                }
            }.toTypedArray()
        }

        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                s?.toString()?.let {
                    onValueChange(input.id, it)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        input.imeOption?.let { editText.imeOptions = it }
        // The rules array is spread into addValidation on this field's layout.
        input.rules?.let {
            inputLayout.addValidation(*it)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder = super.onCreateViewHolder(parent, viewType)
        viewHolder.itemView.vFirstEditText?.setEditorActionListener()
        viewHolder.itemView.vSecondEditText?.setEditorActionListener()
        return viewHolder
    }

    // The row's identity is the pair of both inputs, not a single id string.
    override fun InputPairItem.getItemId(): Pair<InputItem, InputItem> =
        Pair(first, second)

}
