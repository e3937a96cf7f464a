/*
 * Binds one commission summary cell. Commission and total are always written. The amount-to-send
 * row appears only when that value is non-null. The transaction details block appears only when
 * dateTime is non-null.
 */
package com.ralroto.ralroto.choosecards.adapter.delegates

import com.ralroto.ralroto.R
import com.ralroto.ralroto.choosecards.adapter.items.CommissionItem
import com.ralroto.ralroto.core.adapter.delegates.BaseDelegateAdapter
import com.ralroto.ralroto.extensions.gone
import com.ralroto.ralroto.extensions.visible
import kotlinx.android.synthetic.main.item_commission.*

class CommissionItemDelegate : BaseDelegateAdapter<CommissionItem>(
    R.layout.item_commission,
    CommissionItem::class.java
) {
    // Two items with the same commission and total share an id, even if their other fields differ.
    override fun CommissionItem.getItemId() = commission to total

    override fun KViewHolder.onBind(item: CommissionItem) {
        vCommissionValue.text = item.commission
        vTotalValue.text = item.total
        item.amountToSend?.let {
            vContainerAmountToSave.visible()
            vAmountToSendValue.text = it
        } ?: vContainerAmountToSave.gone()
        if (item.dateTime != null) {
            vTransactionDetails.visible()
            vDateTimeValue.text = item.dateTime
            // The transaction id is written under the dateTime check, not under a check of its
            // own.
            vTransactionIdValue.text = item.transactionId
        } else {
            vTransactionDetails.gone()
        }
    }
}
