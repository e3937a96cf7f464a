/*
 * Binds a transaction card item into the card layout as one delegate of a delegate-based adapter.
 * The dark-theme flag given at construction stays fixed and picks which logo URL each bind
 * requests.
 */
package com.ralroto.ralroto.transactions.detail.adapter.delegates

import com.ralroto.ralroto.R
import com.ralroto.ralroto.core.adapter.delegates.BaseDelegateAdapter
import com.ralroto.ralroto.extensions.loadImageFromUrl
import com.ralroto.ralroto.extensions.loadImageOrGone
import com.ralroto.ralroto.extensions.loadImageOrHide
import com.ralroto.ralroto.extensions.setTextOrGone
import com.ralroto.ralroto.transactions.detail.adapter.items.TransactionDetailCardItem
import com.landazo.delegateadapter.delegate.KDelegateAdapter

import kotlinx.android.synthetic.main.item_transaction_detail_card.*

class TransactionDetailCardItemDelegate(
        private val isDarkTheme: Boolean
) : BaseDelegateAdapter<TransactionDetailCardItem>(
        R.layout.item_transaction_detail_card,
        TransactionDetailCardItem::class.java
) {

    override fun KDelegateAdapter.KViewHolder.onBind(item: TransactionDetailCardItem) {
        vCardTitle.text = item.title
        vCardSubtitle.setTextOrGone(item.subtitle)
        vCardNumber.text = item.cardNumber
        // A null bank logo passes a null URL on, while the payment-system logo below is non-null
        // and always resolved.
        vLogoBank.loadImageOrHide(item.bankLogo?.getUrl(isDarkTheme))
        vLogoPaymentSystem.loadImageFromUrl(item.paymentSystemLogo.getUrl(isDarkTheme))
        vCountryLogo.loadImageOrGone(item.countryLogo)
    }

    // Cards that share a title still get distinct ids when their numbers differ.
    override fun TransactionDetailCardItem.getItemId() = title to cardNumber

}
