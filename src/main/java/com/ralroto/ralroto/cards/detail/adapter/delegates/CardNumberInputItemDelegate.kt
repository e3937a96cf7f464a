/*
 * Binds an editable, masked card-number field with bank and payment-system logos. The editor
 * action listener is attached once per holder at creation. Watchers, mask, hint, text, selection,
 * logos and validation are set on every bind, because a recycled holder still carries the previous
 * item's state. setupMask receives the item's mask and id together with the onValueChange
 * callback.
 */
package com.ralroto.ralroto.cards.detail.adapter.delegates

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ralroto.ralroto.R
import com.ralroto.ralroto.cards.detail.adapter.items.CardNumberInputItem
import com.ralroto.ralroto.component.edittext.error.CardNumberRule
import com.ralroto.ralroto.component.edittext.error.addValidation
import com.ralroto.ralroto.core.adapter.delegates.BaseDelegateAdapter
import com.ralroto.ralroto.extensions.loadImageOrGone
import com.ralroto.ralroto.extensions.setEditorActionListener
import com.ralroto.ralroto.extensions.setupMask
import com.ralroto.ralroto.profile.adapter.items.InputMaskedValue
import com.landazo.delegateadapter.delegate.KDelegateAdapter
import kotlinx.android.synthetic.main.item_card_number_input.*
import kotlinx.android.synthetic.main.item_card_number_input.view.*

class CardNumberInputItemDelegate(
    private val isDarkTheme: Boolean,
    private val onValueChange: (InputMaskedValue) -> Unit
) : BaseDelegateAdapter<CardNumberInputItem>(
    R.layout.item_card_number_input, CardNumberInputItem::class.java
) {

    override fun KDelegateAdapter.KViewHolder.onBind(item: CardNumberInputItem) {
        // Old watchers are dropped first, so a recycled holder does not keep the watchers added
        // for the item it showed before.
        vEditText.clearTextChangedListeners()
        vEditText.setupMask(item.mask, item.id, onValueChange)
        vInputLayout.hint = item.hint
        // A null value shows an empty field.
        vEditText.setText(item.value.orEmpty())
        item.value?.let {
            // The cursor goes to the length of the trimmed text; for example, the value "1234 "
            // puts it at 4, right after the digits.
            vEditText.setSelection(it.trim().length)
        }
        vLogoBank.loadImageOrGone(item.iconBank?.getUrl(isDarkTheme))
        vLogoPaymentSystem.loadImageOrGone(item.iconPaymentSystem?.getUrl(isDarkTheme))
        vInputLayout.addValidation(CardNumberRule())
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return super.onCreateViewHolder(parent, viewType).apply {
            // This is set here rather than in onBind, so each view holder gets it once.
            itemView.vEditText.setEditorActionListener()
        }
    }

    // The item's own id is the key, the same id passed to setupMask.
    override fun CardNumberInputItem.getItemId() = id

}
