/*
 * Binds a single text input row from an InputItem and sends each edit back to the host as the
 * item's id plus the new text. On bind it drops the filters the row's previous item added and sets
 * hint, value, input type, filters, IME option and validation rules. Only then does it attach a
 * fresh TextWatcher. The editor action listener is set once, when the holder is created.
 */
package com.ralroto.ralroto.profile.adapter.delegates

import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ralroto.ralroto.R
import com.ralroto.ralroto.component.edittext.error.addValidation
import com.ralroto.ralroto.core.adapter.delegates.BaseDelegateAdapter
import com.ralroto.ralroto.extensions.setEditorActionListener
import com.ralroto.ralroto.profile.adapter.items.InputItem
import com.landazo.delegateadapter.delegate.KDelegateAdapter
import kotlinx.android.synthetic.main.item_input.*
import kotlinx.android.synthetic.main.item_input.view.*

class InputItemDelegate(
    private val onValueChange: ((String, String) -> Unit)
) : BaseDelegateAdapter<InputItem>(R.layout.item_input, InputItem::class.java) {

    override fun KDelegateAdapter.KViewHolder.onBind(item: InputItem) {
        // Listeners are cleared before setText, and this item's watcher is added only after it, so
        // writing the stored value does not call onValueChange.
        vEditText.clearTextChangedListeners()

        vInputLayout.hint = item.hint
        vEditText.setText(item.value ?: "")

        item.inputHint?.let { vEditText.hint = it }
        item.inputType?.let { vEditText.inputType = it }

        vEditText.run {
            // The filters a previous item of this row added are dropped first.
            filters = filters.filterNot { it is InputFilter.AllCaps || it is DomesticInputFilter }.toMutableList().apply {
                if (item.allCaps == true) add(InputFilter.AllCaps())
                // Domestic input replaces any inputType applied just above with the
                // visible-password variation.
                if (item.domesticInput == true) {
                    add(DomesticInputFilter())
                    vEditText.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                }
            }.toTypedArray()
        }

        // Puts the cursor after the stored text, e.g. a value of "abc" gives position 3.
        item.value?.let { vEditText.setSelection(it.length) }
        vEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                s?.toString()?.let {
                    onValueChange(item.id, it)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        item.imeOption?.let { vEditText.imeOptions = it }
        item.rules?.let {
            // The rules array is spread into addValidation on the field's layout.
            vInputLayout.addValidation(*it)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder = super.onCreateViewHolder(parent, viewType)
        // Set once per holder because it does not depend on the bound item.
        viewHolder.itemView.vEditText.setEditorActionListener()
        return viewHolder
    }

    override fun InputItem.getItemId(): String = id

}
