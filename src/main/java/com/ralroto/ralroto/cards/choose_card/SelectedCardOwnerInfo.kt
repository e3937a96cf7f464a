/*
 * Holds a card owner's country, address and document details and writes them to a Parcel by hand.
 * writeToParcel and createFromParcel must use the same order: first cardKind and country, each
 * with an int flag (1 when present, 0 when absent), then the six strings. A new field must be
 * added at the same position in both.
 */
package com.ralroto.ralroto.cards.choose_card

import android.os.Parcel
import android.os.Parcelable
import com.ralroto.ralroto.cards.data.CardKind

data class SelectedCardOwnerInfo(
    val cardKind: CardKind? = null,
    val country: CountryItem?,
    val city: String?,
    val address: String?,
    val zipCode: String?,
    val documentTypeId: String? = null,
    val documentType: String? = null,
    val documentNumber: String? = null,
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The kind is written by its enum name, and CardKind.valueOf throws if the reading side
        // has no constant of that name.
        cardKind?.let {
            parcel.writeInt(1)
            parcel.writeString(it.name)
        } ?: kotlin.run { parcel.writeInt(0) }
        country?.let {
            parcel.writeInt(1)
            // The country is written inline in its own layout, which CountryItem.createFromParcel
            // reads back at the same position.
            it.writeToParcel(parcel, 0)
        } ?: kotlin.run { parcel.writeInt(0) }
        // Null strings need no flag, because writeString and readString carry null themselves.
        parcel.writeString(city)
        parcel.writeString(address)
        parcel.writeString(zipCode)
        parcel.writeString(documentTypeId)
        parcel.writeString(documentType)
        parcel.writeString(documentNumber)
    }

    companion object CREATOR : Parcelable.Creator<SelectedCardOwnerInfo> {
        override fun createFromParcel(parcel: Parcel): SelectedCardOwnerInfo {
            // Arguments are evaluated top to bottom, so each readInt flag is read just before the
            // value it guards, in write order.
            return SelectedCardOwnerInfo(
                cardKind = if (parcel.readInt() == 0) null else CardKind.valueOf(parcel.readString()!!),
                country = if (parcel.readInt() == 0) null else CountryItem.createFromParcel(parcel),
                city = parcel.readString(),
                address = parcel.readString(),
                zipCode = parcel.readString(),
                documentTypeId = parcel.readString(),
                documentType = parcel.readString(),
                documentNumber = parcel.readString(),
            )
        }

        override fun newArray(size: Int): Array<SelectedCardOwnerInfo?> {
            return arrayOfNulls(size)
        }
    }

}
