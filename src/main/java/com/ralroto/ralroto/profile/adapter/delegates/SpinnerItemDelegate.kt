/*
 * Binds a field showing a hint and an optional value in an edit text, reporting clicks through
 * onItemClick and moving focus downward on an editor action.
 */
package com.ralroto.ralroto.profile.adapter.delegates

import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import com.ralroto.ralroto.R
import com.ralroto.ralroto.core.adapter.delegates.BaseDelegateAdapter
import com.ralroto.ralroto.profile.adapter.items.SpinnerInputItem
import com.landazo.delegateadapter.delegate.KDelegateAdapter
import kotlinx.android.synthetic.main.item_spinner_input.*

class SpinnerItemDelegate(
    private val onItemClick: () -> Unit
) : BaseDelegateAdapter<SpinnerInputItem>(R.layout.item_spinner_input, SpinnerInputItem::class.java) {

    override fun KDelegateAdapter.KViewHolder.onBind(item: SpinnerInputItem) {
        vInputLayout.hint = item.hint
        vEditText.setText(item.value ?: "")
        // The callback takes no argument, so the handler cannot tell which item was clicked.
        vEditText.setOnClickListener { onItemClick() }
        // Moves focus to the next edit text below, if there is one
        vEditText.setOnEditorActionListener { v, _, _ ->
            val view = v.focusSearch(View.FOCUS_DOWN)
            // Only an AppCompatEditText target takes focus; returning false lets the default
            // editor action handling run.
            if (view is AppCompatEditText) {
                view.requestFocus(View.FOCUS_DOWN)
                true
            } else false
        }
    }

    // The id field alone identifies the item, so hint or value changes keep the same id.
    override fun SpinnerInputItem.getItemId(): String = id

}
