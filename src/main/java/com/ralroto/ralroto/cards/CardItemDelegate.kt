/*
 * Binds CardItem values to card rows in a RecyclerView. Each new view holder gets clipped to a
 * rounded outline with CORNER_RADIUS, and onBind then sets the texts, text colours, logos, click
 * handler and background for each item. Text is white in the dark theme or when the card has a
 * bank, and dark only in the light theme for a card without a bank. getItemId supplies the item's
 * id as its identity.
 */
package com.ralroto.ralroto.cards

import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ralroto.ralroto.R
import com.ralroto.ralroto.component.DmOutlineProvider
import com.ralroto.ralroto.core.adapter.delegates.BaseDelegateAdapter
import com.ralroto.ralroto.core.adapter.items.IconUrlItem
import com.ralroto.ralroto.extensions.color
import com.ralroto.ralroto.extensions.loadImageFromUrl
import com.ralroto.ralroto.extensions.loadImageOrGone
import com.ralroto.ralroto.extensions.toPx
import com.landazo.delegateadapter.delegate.KDelegateAdapter

import kotlinx.android.synthetic.main.item_card.view.*

class CardItemDelegate(
    layoutId: Int = R.layout.item_card,
    private val isMainPage: Boolean = false,
    private val isDarkTheme: Boolean,
    private val onCardClick: (CardItem) -> Unit
) : BaseDelegateAdapter<CardItem>(layoutId, CardItem::class.java) {

    // One provider instance is shared by every view holder this delegate creates.
    private val dmOutlineProvider = DmOutlineProvider(
        CORNER_RADIUS
    )

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val vh = super.onCreateViewHolder(parent, viewType)
        vh.itemView.run {
            outlineProvider = dmOutlineProvider
            // Without clipping, the card background would draw past the rounded outline.
            clipToOutline = true
        }
        return vh
    }

    override fun KDelegateAdapter.KViewHolder.onBind(item: CardItem) {
        containerView.vName.bindValue(item.name, isDarkTheme, item.bank)
        containerView.vCardNumber.bindValue(
            item.cardNumber,
            isDarkTheme,
            item.bank,
            isMainPage
        )
        containerView.vCardLogo.loadImageFromUrl(
            item.iconPaymentSystem.getPaymentSystemUrl(
                isDarkTheme,
                item.bank
            )
        )
        containerView.vBankLogo.loadImageOrGone(item.logoBank)
        itemView.setOnClickListener { onCardClick.invoke(item) }

        // The safe call skips this binding when the inflated layout has no vUserName view.
        containerView.vUserName?.bindValue(
            item.userName,
            isDarkTheme,
            item.bank,
            isTransparent = true
        )

        // Both branches set a background, so a recycled view never keeps the colour of a
        // previously bound card. A null background falls back to base_01.
        item.background?.let {
            containerView.vCardContainer.setBackgroundColor(it)
        } ?: containerView.vCardContainer.setBackgroundResource(R.color.base_01)

    }

    override fun CardItem.getItemId(): String {
        return id
    }

    // Cards with a bank always use darkUrl, whatever the theme is. Only cards without a bank pick
    // their URL from the theme.
    private fun IconUrlItem.getPaymentSystemUrl(isDarkTheme: Boolean, bank: String?) = if (bank != null) {
        darkUrl
    } else {
        getUrl(isDarkTheme)
    }



    // Example: in the light theme, bank "X" gives colorWhite and a null bank gives card_dark_text.
    // With isTransparent set, the 50 variants are used instead.
    private fun TextView.bindValue(
        value: String?,
        isDarkTheme: Boolean,
        bank: String?,
        isTransparent: Boolean = false
    ) {
        text = value

        val color = when {
            isDarkTheme -> {
                getWhiteColor(isTransparent)
            }
            bank == null -> {
                getBlackColor(isTransparent)
            }
            else -> {
                getWhiteColor(isTransparent)
            }
        }
        setTextColor(color(color))
    }

    private fun getBlackColor(isTransparent: Boolean = false) = if (isTransparent) {
        R.color.card_dark_text_50
    } else {
        R.color.card_dark_text
    }

    private fun getWhiteColor(isTransparent: Boolean = false) = if (isTransparent) {
        R.color.colorWhite_50
    } else {
        R.color.colorWhite
    }


    companion object {

        /**
         * Computed once, when the companion object is initialised.
         */
        private val CORNER_RADIUS = 8.toPx.toFloat()
    }
}
