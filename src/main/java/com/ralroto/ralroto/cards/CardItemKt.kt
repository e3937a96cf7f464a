@file:JvmName("CardItemKt")

package com.ralroto.ralroto.cards

import android.graphics.Color

import com.ralroto.ralroto.cards.data.Card
import com.ralroto.ralroto.core.adapter.items.IconUrlItem
import com.ralroto.ralroto.extensions.getFilteredCardNumber

/**
 * A null name becomes an empty string. With no bank, all bank-derived fields are null, which gives
 * the no-bank styling in the delegate.
 */
fun Card.mapToItem(): CardItem {
    return CardItem(
        id = id,
        name = name.orEmpty(),
        cardNumber = number.getFilteredCardNumber(),
        iconPaymentSystem = IconUrlItem(
            cardInfo.iconLight,
            cardInfo.iconDark
        ),
        bank = bank?.name,
        iconBank = bank?.let {
            IconUrlItem(
                it.iconLight,
                it.iconDark
            )
        },
        logoBank = bank?.logo,
        userName = owner,
        country = cardOwnerInfo?.country?.name,
        city = cardOwnerInfo?.city,
        zipCode = cardOwnerInfo?.zipCode,
        address = cardOwnerInfo?.address,
        background = bank?.color?.let { Color.parseColor(it) },
        documentType = cardOwnerInfo?.documentType,
        documentNumber = cardOwnerInfo?.documentNumber
    )
}
