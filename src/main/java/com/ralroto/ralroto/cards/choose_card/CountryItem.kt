/*
 * Copies one country record into an Android parcel and back. writeToParcel writes an int and then
 * four strings in declaration order, and CREATOR reads them in that same order, so both sides must
 * change together.
 */
package com.ralroto.ralroto.cards.choose_card

import android.os.Parcel
import android.os.Parcelable

data class CountryItem(
    val id: Int,
    val name: String,
    val code: String,
    val flagUrl: String,
    val phonePrefix: String
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeInt(id)
            writeString(name)
            writeString(code)
            writeString(flagUrl)
            writeString(phonePrefix)
        }
    }

    companion object CREATOR: Parcelable.Creator<CountryItem> {
        /**
         * Every string must be non-null when read back; a null in the parcel makes the !! throw a
         * NullPointerException.
         */
        override fun createFromParcel(parcel: Parcel): CountryItem {
            return CountryItem(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
            )
        }

        override fun newArray(size: Int): Array<CountryItem?> {
            return arrayOfNulls(size)
        }
    }
}
