/*
 * Parcels the card type, an optional country and two icon strings, with each read matching a write
 * one for one. The country is written inline through its own writeToParcel after a presence flag,
 * so a 0 flag makes the reader go straight to the icons.
 */
package com.ralroto.ralroto.cards.choose_card

import android.os.Parcel
import android.os.Parcelable

data class SelectedCardInfoItem(
    val type: String,
    val country: CountryItem?,
    val iconLight: String,
    val iconDark: String
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeString(type)
            // With a null country the parcel holds type, 0, iconLight, iconDark. With a country it
            // holds type, 1, the country's five fields, then the two icons.
            if (country != null) {
                writeInt(1)
                country.writeToParcel(this, 0)
            } else {
                writeInt(0)
            }
            writeString(iconLight)
            writeString(iconDark)
        }
    }

    companion object CREATOR: Parcelable.Creator<SelectedCardInfoItem> {
        override fun createFromParcel(parcel: Parcel): SelectedCardInfoItem {
            return SelectedCardInfoItem(
                parcel.readString()!!,
                if (parcel.readInt() != 0) CountryItem.CREATOR.createFromParcel(parcel) else null,
                parcel.readString()!!,
                parcel.readString()!!,
            )
        }

        override fun newArray(size: Int): Array<SelectedCardInfoItem?> {
            return arrayOfNulls(size)
        }
    }
}
