/*
 * Binds the amount entry cell. It can prefill a formatted default amount and can show a horizontal
 * strip of suggested amounts through a nested AmountItemDelegate. It installs an input mask that
 * reports the entered integer to onAmountChanged. It also shows the allowed range as helper text.
 * Tapping a suggestion writes into the same edit text, so the mask listener formats that value and
 * reports it like typed input.
 */
package com.ralroto.ralroto.choosecards.adapter.delegates

import android.text.TextWatcher
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralroto.ralroto.R
import com.ralroto.ralroto.choosecards.adapter.items.InputAmountItem
import com.ralroto.ralroto.core.StringsProvider
import com.ralroto.ralroto.extensions.getFormattedRubPrice
import com.ralroto.ralroto.extensions.invisible
import com.ralroto.ralroto.extensions.visibleIf
import com.landazo.delegateadapter.delegate.CompositeDelegateAdapter
import com.landazo.delegateadapter.delegate.KDelegateAdapter
import com.redmadrobot.inputmask.MaskedTextChangedListener
import kotlinx.android.synthetic.main.item_input_amount.*

class InputAmountItemDelegate(
    private val onAmountChanged: (Int) -> Unit,
    private val stringsProvider: StringsProvider
) : KDelegateAdapter<InputAmountItem>() {
    override fun getLayoutId() = R.layout.item_input_amount

    override fun isForViewType(item: Any) = item is InputAmountItem

    override fun InputAmountItem.getItemId(): Any = javaClass.simpleName

    override fun KViewHolder.onBind(
        item: InputAmountItem
    ) {
        item.defaultAmount?.let {
            vInputLayout.editText?.setText(it.getFormattedRubPrice())
        }
        // When amounts is null, the list is left as earlier binds set it up.
        item.amounts?.let { amounts ->
            val adapter by lazy {
                // Each bind builds a new adapter. A chip tap hides the strip and writes the bare
                // digits, which the mask then formats.
                CompositeDelegateAdapter(
                    AmountItemDelegate(
                        onAmountClick = {
                            vRecyclerView.invisible()
                            vInputLayout.editText?.setText("${it}")
                        }
                    )
                )
            }
            vRecyclerView.apply {
                // Suggestions scroll sideways in normal, non-reversed order.
                layoutManager =
                    LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                this.adapter = adapter
            }
            adapter.swapData(amounts)
        }
        // Without an edit text, no mask, hint or amount callback is set up. The listener of an
        // earlier bind, kept in the field's tag, is removed first, so each change is reported once.
        vInputLayout.editText?.let {
            (it.tag as? TextWatcher)?.let(it::removeTextChangedListener)
            // The returned listener is kept in the tag, so the next bind can find and remove it.
            it.tag = MaskedTextChangedListener.installOn(
                editText = it,
                primaryFormat = "[000] [000] [000]\u20BD",
                valueListener = object : MaskedTextChangedListener.ValueListener {
                    override fun onTextChanged(
                        maskFilled: Boolean,
                        extractedValue: String,
                        formattedText: String
                    ) {
                        // extractedValue holds only the digits. Clearing the field gives an empty
                        // string, which is reported as 0. Nine digits at most, such as 999999999,
                        // still fit in an Int.
                        onAmountChanged(extractedValue.toIntOrNull() ?: 0)
                        // Suggested amounts are shown only while the input is empty
                        vRecyclerView.visibleIf(extractedValue.isEmpty())
                    }
                }
            ).apply {
                // Digits are placed into the mask from its right end, so the groups build up from
                // the last digit.
                rightToLeft = true
            }
            // The hint shows a zero amount while the field is empty.
            it.hint = "0\u20BD"

        }
        // Both bounds of amountRange are formatted as ruble prices and put into the
        // transaction_limits string.
        vInputLayout.setHelperText(stringsProvider.getString(
            R.string.transaction_limits,
            item.amountRange.lower.getFormattedRubPrice(),
            item.amountRange.upper.getFormattedRubPrice()
        ))
    }
}
