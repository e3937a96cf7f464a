/*
 * Converts card data between the stored card models, the add-card view model's sender and receiver
 * cards, and the SelectedCard item types, one field at a time. Stored cards and newly entered
 * sender or receiver input are turned into SelectedCard, and SelectedCard is turned back into
 * SendersCard or ReceiversCard. Country, card info and bank are converted by the small mappers
 * further down. The builders for new cards throw IllegalStateException on the first required field
 * that is null, so they should run only once input is complete.
 */
package com.ralroto.ralroto.cards.choose_card

import android.graphics.Color
import com.ralroto.ralroto.cards.add.AddCardViewModel
import com.ralroto.ralroto.cards.add.BinInfo
import com.ralroto.ralroto.cards.data.Bank
import com.ralroto.ralroto.cards.data.Card
import com.ralroto.ralroto.cards.data.CardInfo
import com.ralroto.ralroto.cards.data.CardKind
import com.ralroto.ralroto.cards.data.CardOwnerInfo
import com.ralroto.ralroto.searchcountry.Country

/**
 * Expiry and CVC are always left null for stored cards, and a null cardOwnerInfo stays null.
 */
fun Card.mapToSelectedCard(): SelectedCard {
    return SelectedCard(
        id = this.id,
        number = this.number,
        owner = this.owner,
        name = this.name,
        bank = this.bank?.mapToBankItem(),
        cardInfo = this.cardInfo.mapToSelectedCardInfo(),
        cardOwnerInfo = cardOwnerInfo?.mapToSelectedOwnerInfo(),
        expire = null,
        cvc = null
    )
}

/**
 * Required fields are checked in argument order, so the first null one throws. Name, bank and the
 * three document fields may stay null.
 */
fun AddCardViewModel.SendersCard.toSenderNewCard(): SelectedCard {
    return SelectedCard(
        number = cardNumber ?: throw IllegalStateException("cardNumber must be not null"),
        expire = expireDate ?: throw IllegalStateException("expire must be not null"),
        cvc = cvv ?: throw IllegalStateException("cvv must be not null"),
        owner = owner ?: throw IllegalStateException("owner must be not null"),
        name = name,
        bank = this.binInfo?.bank?.mapToBankItem(),
        cardInfo = this.binInfo?.card?.mapToSelectedCardInfo() ?: throw IllegalStateException(
            "cardInfo must be not null"
        ),
        cardOwnerInfo = SelectedCardOwnerInfo(
            country = this.country?.mapToCountryItem()
                ?: throw IllegalStateException("county must be not null"),
            city = city ?: throw IllegalStateException("city must be not null"),
            address = address ?: throw IllegalStateException("address must be not null"),
            zipCode = zipCode ?: throw IllegalStateException("zipCode must be not null"),
            cardKind = CardKind.recipient,
            documentTypeId = documentType?.id,
            documentType = documentType?.name,
            documentNumber = documentNumber
        )
    )
}

/**
 * Nothing is checked here, so nulls pass straight through. Without owner info, country, city, zip,
 * address and the document fields all come out null. binInfo is always built, with a null bank if
 * none is set.
 */
fun SelectedCard.toSenderCard(): AddCardViewModel.SendersCard {
    return AddCardViewModel.SendersCard(
        cardNumber = number,
        expireDate = expire,
        cvv = cvc,
        owner = owner,
        country = this.cardOwnerInfo?.country?.mapToCountry(),
        city = this.cardOwnerInfo?.city,
        zipCode = this.cardOwnerInfo?.zipCode,
        address = this.cardOwnerInfo?.address,
        documentType = this.cardOwnerInfo?.getDocumentType(),
        documentNumber = this.cardOwnerInfo?.documentNumber,
        name = name,
        binInfo = BinInfo(
            card = this.cardInfo.mapToCardInfo(),
            bank = this.bank?.mapToBank()
        )
    )
}

/**
 * Returns a DocumentType only when both the id and the name are present. Owner info built by
 * mapToSelectedOwnerInfo never sets documentTypeId, so its document type comes out null here.
 */
private fun SelectedCardOwnerInfo.getDocumentType(): AddCardViewModel.DocumentType? {
    // Copying the properties into locals lets the null checks smart-cast them to non-null for the
    // constructor.
    val documentTypeId = this.documentTypeId
    val documentType = this.documentType
    return if (documentTypeId != null && documentType != null) AddCardViewModel.DocumentType(
        documentTypeId,
        documentType
    ) else null
}

/**
 * A recipient card needs only number, owner and card info. Expiry, CVC and owner info are always
 * null.
 */
fun AddCardViewModel.ReceiversCard.toRecipientNewCard(): SelectedCard {
    return SelectedCard(
        number = cardNumber ?: throw IllegalStateException("cardNumber must be not null"),
        owner = owner ?: throw IllegalStateException("owner must be not null"),
        name = name,
        bank = this.binInfo?.bank?.mapToBankItem(),
        cardInfo = this.binInfo?.card?.mapToSelectedCardInfo() ?: throw IllegalStateException(
            "cardInfo must be not null"
        ),
        cardOwnerInfo = null,
        expire = null,
        cvc = null
    )
}

/**
 * Only number, owner, name and bin info are passed on. The id, expiry, CVC and owner info of the
 * SelectedCard are not passed.
 */
fun SelectedCard.toReceiverCard(): AddCardViewModel.ReceiversCard {
    return AddCardViewModel.ReceiversCard(
        cardNumber = number,
        owner = owner,
        name = name,
        binInfo = BinInfo(
            card = cardInfo.mapToCardInfo(),
            bank = this.bank?.mapToBank()
        )
    )
}

/**
 * A null country maps to a null country item. The type and both icons are copied unchanged.
 */
fun CardInfo.mapToSelectedCardInfo(): SelectedCardInfoItem {
    return SelectedCardInfoItem(
        type = this.type,
        country = this.country?.mapToCountryItem(),
        iconLight = this.iconLight,
        iconDark = this.iconDark
    )
}

/**
 * This is the inverse of mapToSelectedCardInfo, and a null country again stays null.
 */
fun SelectedCardInfoItem.mapToCardInfo(): CardInfo {
    return CardInfo(
        type = this.type,
        country = this.country?.mapToCountry(),
        iconLight = this.iconLight,
        iconDark = this.iconDark
    )
}

fun Country.mapToCountryItem(): CountryItem {
    return CountryItem(
        id = this.id,
        name = this.name,
        code = this.code,
        flagUrl = this.flagUrl,
        phonePrefix = this.phonePrefix
    )
}

fun CountryItem.mapToCountry(): Country {
    return Country(
        id = this.id,
        name = this.name,
        code = this.code,
        flagUrl = this.flagUrl,
        phonePrefix = this.phonePrefix
    )
}

/**
 * Color.parseColor throws IllegalArgumentException for a string it cannot parse. For example,
 * "#FF0000" becomes 0xFFFF0000, opaque red.
 */
fun Bank.mapToBankItem(): BankItem {
    return BankItem(
        id = this.id,
        name = this.name,
        alias = this.alias,
        color = Color.parseColor(this.color),
        logo = this.logo,
        iconLight = this.iconLight,
        iconDark = this.iconDark
    )
}

/**
 * The packed ARGB Int is written as "#AARRGGBB", which mapToBankItem parses back. For example,
 * opaque black 0xFF000000 becomes "#FF000000".
 */
fun BankItem.mapToBank(): Bank {
    // A six-digit colour does not come back unchanged. "#FF0000" is parsed to 0xFFFF0000 and is
    // then written out as "#FFFF0000".
    return Bank(
        id = this.id,
        name = this.name,
        alias = this.alias,
        color = "#%08X".format(this.color),
        logo = this.logo,
        iconLight = this.iconLight,
        iconDark = this.iconDark
    )
}

/**
 * documentTypeId is not set and keeps its null default, so toSenderCard later yields no
 * DocumentType for this owner info.
 */
fun CardOwnerInfo.mapToSelectedOwnerInfo(): SelectedCardOwnerInfo {
    return SelectedCardOwnerInfo(
        city = city,
        country = country?.mapToCountryItem(),
        address = address,
        zipCode = zipCode,
        cardKind = cardKind,
        documentType = documentType,
        documentNumber = documentNumber
    )
}
