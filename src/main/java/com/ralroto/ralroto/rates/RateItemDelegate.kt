/*
 * Binds RateItem rows in a RecyclerView through a delegate adapter: each row view is clipped to a
 * rounded outline when it is created, then onBind fills in the title, delivery, maximum-amount
 * limit, flag and commission text. The commission and delivery areas are enabled only when their
 * details text is non-empty. A click on either area passes that details text to the same
 * onCommissionClick callback, and a click elsewhere on the row passes the whole item to
 * onRateClick.
 */
package com.ralroto.ralroto.rates

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ralroto.ralroto.R
import com.ralroto.ralroto.component.DmOutlineProvider
import com.ralroto.ralroto.extensions.getFormattedRubPrice
import com.ralroto.ralroto.extensions.toPx
import com.landazo.delegateadapter.delegate.KDelegateAdapter
import kotlinx.android.synthetic.main.item_rate.*

class RateItemDelegate(
    private val onRateClick: (RateItem) -> Unit,
    private val onCommissionClick: (String) -> Unit
) :
    KDelegateAdapter<RateItem>() {

    // Every row view shares this one provider, built from the 10-unit radius converted to pixels.
    private val dmOutlineProvider = DmOutlineProvider(CORNER_RADIUS.toFloat())

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return super.onCreateViewHolder(parent, viewType).apply {
            itemView.apply {
                outlineProvider = dmOutlineProvider
                clipToOutline = true
            }
        }
    }

    override fun isForViewType(item: Any): Boolean = item is RateItem

    override fun RateItem.getItemId(): Int = id

    override fun getLayoutId(): Int = R.layout.item_rate

    override fun KViewHolder.onBind(item: RateItem) {
        vRateTitle.text = item.title
        vDeliveryTime.text = item.delivery
        // Only the upper bound of the range is shown; the lower bound is not used here.
        val formattedMaxAmount = item.amountRange.upper.getFormattedRubPrice()
        vLimit.text = itemView.resources.getString(R.string.max_amount, formattedMaxAmount)
        vFlag.setImageResource(item.flagRes)
        val haveCommissionDetails = item.commissionDetails.isNotEmpty()

        vCommission.apply {
            isEnabled = haveCommissionDetails
            text = if (item.commission.isNotEmpty()) {
                item.commission
            } else {
                itemView.resources.getText(R.string.rates)
            }
        }

        val haveDeliveryDetails = item.deliveryDetails.isNotEmpty()

        vDeliveryTime.apply {
            isEnabled = haveDeliveryDetails
            text = item.delivery
        }

        // Listeners are set on every bind, so a recycled view drops the callbacks of the item it
        // showed before.
        vCommissionContainer.apply {
            setOnClickListener {
                onCommissionClick(item.commissionDetails)
            }
            isEnabled = haveCommissionDetails
        }

        vDeliveryContainer.apply {
            setOnClickListener {
                onCommissionClick(item.deliveryDetails)
            }
            isEnabled = haveDeliveryDetails
        }
        itemView.setOnClickListener {
            onRateClick(item)
        }
    }

    companion object {
        private val CORNER_RADIUS = 10.toPx
    }
}
