/*
 * Holds the display data for one card as a Parcelable value and builds it from a Card.
 * writeToParcel writes the fields in a fixed order, and the Parcel constructor reads them back in
 * that same order, which CREATOR exposes to Android. Before each nullable field that is not a
 * string (iconBank, background), an int flag records whether a value follows. The mapToItem
 * extension fills the item from a Card, leaving bank and owner fields null when that data is
 * missing.
 */
package com.ralroto.ralroto.cards

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable

import com.ralroto.ralroto.cards.data.Card
import com.ralroto.ralroto.core.adapter.items.IconUrlItem
import com.ralroto.ralroto.extensions.getFilteredCardNumber

data class CardItem(
    val id: String,
    val name: String,
    val cardNumber: String,
    val iconPaymentSystem: IconUrlItem,
    val bank: String?,
    val iconBank: IconUrlItem?,
    val logoBank: String?,
    val userName: String,
    val country: String?,
    val city: String?,
    val zipCode: String?,
    val address: String?,
    val background: Int?,
    val documentType: String?,
    val documentNumber: String?
) : Parcelable {
    /**
     * Reads must follow the write order in writeToParcel exactly, because a single mismatch shifts
     * every later field. The !! on id, name, cardNumber and userName throws if a null string was
     * written for them.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        IconUrlItem.CREATOR.createFromParcel(parcel),
        parcel.readString(),
        if (parcel.readInt() != 0) IconUrlItem.CREATOR.createFromParcel(parcel) else null,
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(cardNumber)
        iconPaymentSystem.writeToParcel(parcel, 0)
        parcel.writeString(bank)
        // Writes flag 1 followed by the icon data, or only flag 0 when there is no icon, so the
        // constructor knows whether to call createFromParcel.
        if (iconBank != null) {
            parcel.writeInt(1)
            iconBank.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(logoBank)
        parcel.writeString(userName)
        parcel.writeString(country)
        parcel.writeString(city)
        parcel.writeString(zipCode)
        parcel.writeString(address)

        // Uses the same flag scheme, because a nullable Int cannot be written to the parcel
        // directly as null.
        if (background != null) {
            parcel.writeInt(1)
            parcel.writeInt(background)
        } else {
            parcel.writeInt(0)
        }

        parcel.writeString(documentType)
        parcel.writeString(documentNumber)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CardItem> {
        override fun createFromParcel(parcel: Parcel): CardItem {
            return CardItem(parcel)
        }

        override fun newArray(size: Int): Array<CardItem?> {
            return arrayOfNulls(size)
        }
    }
}

/**
 * A null name becomes an empty string. The bank colour string goes through Color.parseColor, so
 * "#FF0000" gives opaque red, while an unparseable string throws IllegalArgumentException.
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
