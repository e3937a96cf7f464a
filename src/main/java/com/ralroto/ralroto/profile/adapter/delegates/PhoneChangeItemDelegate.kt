/*
 * Binds a row showing a hint and a phone number, and a tap anywhere on the row calls
 * onPhoneChangeClick, which gets no argument about the row.
 */
package com.ralroto.ralroto.profile.adapter.delegates

import com.ralroto.ralroto.R
import com.ralroto.ralroto.core.adapter.delegates.BaseDelegateAdapter
import com.ralroto.ralroto.profile.adapter.items.PhoneChangeItem
import com.landazo.delegateadapter.delegate.KDelegateAdapter
import kotlinx.android.synthetic.main.item_phone_change.*

class PhoneChangeItemDelegate(
    private val onPhoneChangeClick: () -> Unit
) : BaseDelegateAdapter<PhoneChangeItem>(R.layout.item_phone_change, PhoneChangeItem::class.java) {

    override fun KDelegateAdapter.KViewHolder.onBind(item: PhoneChangeItem) {
        vHint.text = item.hint
        vPhone.text = item.phone
        itemView.setOnClickListener { onPhoneChangeClick() }
    }

    // The id pairs hint with phone, so two items differ in id whenever either string differs.
    override fun PhoneChangeItem.getItemId(): Pair<String, String> = hint to phone
}
