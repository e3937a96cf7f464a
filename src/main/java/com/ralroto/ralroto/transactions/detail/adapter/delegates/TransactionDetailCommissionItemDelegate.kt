/*
 * Renders a commission row in the shared info layout. On each bind it builds a value that joins
 * the percentage and the commission, tints the percentage, and takes its size and color from the
 * item's text style.
 */
package com.ralroto.ralroto.transactions.detail.adapter.delegates

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan

import com.ralroto.ralroto.R
import com.ralroto.ralroto.core.adapter.delegates.BaseDelegateAdapter
import com.ralroto.ralroto.extensions.color
import com.ralroto.ralroto.transactions.detail.adapter.items.TransactionDetailCommissionItem
import com.landazo.delegateadapter.delegate.KDelegateAdapter

import kotlinx.android.synthetic.main.item_transaction_detail_info.*

class TransactionDetailCommissionItemDelegate : BaseDelegateAdapter<TransactionDetailCommissionItem>(
        R.layout.item_transaction_detail_info,
        TransactionDetailCommissionItem::class.java
) {

    override fun KDelegateAdapter.KViewHolder.onBind(item: TransactionDetailCommissionItem) {
        vTransactionField.text = item.title
        vTransactionValue.text = createCommissionValue(item, itemView.context)
        vTransactionValue.textSize = item.textStyle.textSize
        vTransactionValue.setTextColor(itemView.color(item.textStyle.textColor))
    }

    override fun TransactionDetailCommissionItem.getItemId() = title to commission

    // Percentage followed by the commission, with the percentage part tinted
    private fun createCommissionValue(item: TransactionDetailCommissionItem, context: Context): SpannableString {
        // The two strings are joined with nothing between them, so "2%" and "150" give "2%150";
        // any separator must already be in one of them.
        val commissionMessage = item.commissionPercentage + item.commission
        return SpannableString(commissionMessage).apply {
            // The span covers indexes 0 up to the percentage length, so 0 to 2 in that example.
            // EXCLUSIVE_EXCLUSIVE keeps it from growing if text is inserted at either edge.
            setSpan(
                    ForegroundColorSpan(context.color(R.color.base_05)),
                    0,
                    item.commissionPercentage.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

}
