/*
 * Binds a country row in a delegate-based list. It shows the layout hint and the stored value. A
 * tap on the field is handed to the host rather than typed into, and the keyboard action jumps to
 * the next edit text below.
 */
package com.ralroto.ralroto.profile.adapter.delegates

import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import com.ralroto.ralroto.R
import com.ralroto.ralroto.core.adapter.delegates.BaseDelegateAdapter
import com.ralroto.ralroto.profile.adapter.items.CountryInputItem
import com.landazo.delegateadapter.delegate.KDelegateAdapter
import kotlinx.android.synthetic.main.item_country_input.*

class CountryInputItemDelegate(private val onItemClick: () -> Unit) :
    BaseDelegateAdapter<CountryInputItem>(R.layout.item_country_input, CountryInputItem::class.java) {

    override fun KDelegateAdapter.KViewHolder.onBind(item: CountryInputItem) {
        vInputLayout.hint = item.hint
        vEditText.setText(item.value ?: "")

        // Each tap is forwarded to onItemClick with no arguments, so the host decides what happens
        // next.
        vEditText.setOnClickListener {
            onItemClick()
        }

        // Moves focus to the next edit text below, if there is one
        vEditText.setOnEditorActionListener { v, _, _ ->
            val next = v.focusSearch(View.FOCUS_DOWN)
            if (next != null && next is AppCompatEditText) {
                next.requestFocus(View.FOCUS_DOWN)
                return@setOnEditorActionListener true
            }
            // Returning false leaves the action to default handling when no AppCompatEditText lies
            // below.
            return@setOnEditorActionListener false
        }
    }

    override fun CountryInputItem.getItemId(): String = id
}
