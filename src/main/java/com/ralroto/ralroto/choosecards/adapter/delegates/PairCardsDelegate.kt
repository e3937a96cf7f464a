/*
 * Binds one list row showing a sender card and a receiver card side by side. Each side shows the
 * card's name, number, bank logo, payment-system logo, country flag and bank colour when its card
 * is set, or a placeholder text when it is null. Tapping either container calls the matching
 * optional callback. Both containers are clipped to a rounded outline from one shared provider.
 */
package com.ralroto.ralroto.choosecards.adapter.delegates

import android.content.res.ColorStateList
import android.content.res.Resources
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralroto.ralroto.R
import com.ralroto.ralroto.cards.choose_card.SelectedCardInfoItem
import com.ralroto.ralroto.choosecards.adapter.items.CardPairItem
import com.ralroto.ralroto.component.DmOutlineProvider
import com.ralroto.ralroto.extensions.color
import com.ralroto.ralroto.extensions.getFilteredCardNumber
import com.ralroto.ralroto.extensions.toPx
import com.ralroto.ralroto.extensions.invisibleIf
import com.ralroto.ralroto.extensions.loadImageFromUrl
import com.ralroto.ralroto.extensions.loadImageOrGone
import com.ralroto.ralroto.extensions.visibleIf
import com.landazo.delegateadapter.delegate.KDelegateAdapter
import kotlinx.android.synthetic.main.item_pair_cards.*
import kotlinx.android.synthetic.main.item_pair_cards.view.*

class PairCardsDelegate(
    private val onSenderCardClick: (() -> Unit)? = null,
    private val onReceiverCardClick: (() -> Unit)? = null,
    private val isDarkTheme: Boolean,
    private val getFlagByCode: (String) -> Int
) : KDelegateAdapter<CardPairItem>() {

    // A single provider instance is shared by both containers of every row created by this
    // delegate, with the radius converted from CORNER_RADIUS.
    private val dmOutlineProvider = DmOutlineProvider(CORNER_RADIUS.toFloat())

    override fun isForViewType(item: Any): Boolean = item is CardPairItem

    // The outline and clipping do not depend on the item, so they are set once per created holder
    // rather than on every bind.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return super.onCreateViewHolder(parent, viewType).also {
            it.itemView.vReceiverCardContainer.apply {
                outlineProvider = dmOutlineProvider
                clipToOutline = true
            }
            it.itemView.vSenderCardContainer.apply {
                outlineProvider = dmOutlineProvider
                clipToOutline = true
            }
        }
    }

    // Row identity is the sender and receiver pair, so changing either card makes it a different
    // item, while two rows with equal cards compare equal.
    override fun CardPairItem.getItemId(): Any = Pair(sender, receiver)

    override fun KViewHolder.onBind(item: CardPairItem) {
        val res: Resources = itemView.resources

        // The flag, icon and logo visibility all follow whether a sender exists, so a recycled row
        // that lost its card switches back too.
        with(item.sender != null) {
            vSenderCardFlag.visibleIf(this)
            vSenderCardIcon.invisibleIf(this)
            vSenderCardLogo.visibleIf(this)
        }

        with(item.receiver != null) {
            vReceiverCardFlag.visibleIf(this)
            vReceiverCardIcon.invisibleIf(this)
            vReceiverCardLogo.visibleIf(this)
        }

        // The listeners are reset on every bind and also fire when the side is empty, so tapping a
        // placeholder still reaches the callback.
        vReceiverCardContainer.setOnClickListener { onReceiverCardClick?.invoke() }
        vSenderCardContainer.setOnClickListener { onSenderCardClick?.invoke() }

        item.sender?.apply {
            // A null card name falls back to the owner. Passing the bank alias makes the text
            // white on bank-coloured cards.
            vSenderCardName.bindValue(name ?: owner, isDarkTheme, bank = bank?.alias)
            vSenderCardNumber.bindValue(number.getFilteredCardNumber(), isDarkTheme, bank = bank?.alias)

            vSenderBankLogo.loadImageOrGone(bank?.logo)
            vSenderCardLogo.loadImageFromUrl(cardInfo.getPaymentSystemUrl(isDarkTheme, bank = bank?.alias))


            this.cardInfo.country?.code?.let { countryCode ->
                getFlagByCode(countryCode)
                    .also { vSenderCardFlag.setImageResource(it) }
            }

            this.bank?.color?.let { color ->

                vSenderCardContainer.backgroundTintList = ColorStateList.valueOf(
                    color
                )
            }
            this.cardInfo.country?.code?.let { countryCode ->
                getFlagByCode(countryCode)
                    .also { vSenderCardFlag.setImageResource(it) }
            }
        } ?: run {

            // Without a sender, the name shows the placeholder text and an earlier card's number,
            // bank logo and tint are cleared.
            vSenderCardName.text = res.getText(R.string.sender_card_placeholder)
            vSenderCardNumber.text = null
            vSenderBankLogo.loadImageOrGone(null)
            vSenderCardContainer.backgroundTintList = null
        }

        // Mirrors the sender branch for the receiver side.
        item.receiver?.apply {
            vReceiverCardName.bindValue(name ?: owner, isDarkTheme, bank = bank?.alias)
            vReceiverCardNumber.bindValue(number.getFilteredCardNumber(), isDarkTheme, bank = bank?.alias)

            vReceiverBankLogo.loadImageOrGone(bank?.logo)
            vReceiverCardLogo.loadImageFromUrl(cardInfo.getPaymentSystemUrl(isDarkTheme, bank = bank?.alias))

            this.bank?.color?.let { color ->

                vReceiverCardContainer.backgroundTintList = ColorStateList.valueOf(
                    color
                )
            }

            this.cardInfo.country?.code?.let { countryCode ->
                getFlagByCode(countryCode)
                    .also { vReceiverCardFlag.setImageResource(it) }
            }
        } ?: run {
            // Clears number, logo and tint so nothing from a previously bound card stays visible.
            vReceiverCardName.text = res.getText(R.string.receiver_card_placeholder)
            vReceiverCardNumber.text = null
            vReceiverBankLogo.loadImageOrGone(null)
            vReceiverCardContainer.backgroundTintList = null
        }
    }

    // When a bank is set, the dark icon is always chosen, because the card sits on the bank
    // colour. Otherwise the theme decides, for example no bank in a light theme gives iconLight.
    private fun SelectedCardInfoItem.getPaymentSystemUrl(
        isDarkTheme: Boolean,
        bank: String?
    ): String? {

        return if (bank != null) iconDark else {
            if (isDarkTheme) {
                iconDark
            } else {
                iconLight
            }
        }
    }

    // Text is white when the theme is dark or a bank is present, and card_dark_text only for a
    // bank-less card in a light theme.
    private fun TextView.bindValue(
        value: String?,
        isDarkTheme: Boolean,
        bank: String?
    ) {

        text = value
        setTextColor(
            this.color(if (isDarkTheme || bank != null) R.color.colorWhite else R.color.card_dark_text)
        )
    }

    override fun getLayoutId(): Int = R.layout.item_pair_cards

    companion object {
        /**
         * A 10 radius is converted once with toPx when the companion is initialised.
         */
        private val CORNER_RADIUS = 10.toPx
    }
}
