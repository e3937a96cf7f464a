/*
 * Parcelable list item for a support topic with a selection flag. It is written and read one field
 * at a time in a fixed order.
 */
package com.ralroto.ralroto.support

import android.os.Parcel
import android.os.Parcelable

data class SupportTopicItem(val id: String, val name: String, val isSelected: Boolean) : Parcelable {
    /**
     * Reads fields in the same order writeToParcel writes them; a null string throws here.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt() != 0
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        // The Boolean is stored as an int, 1 for true, because it is read back as nonzero.
        parcel.writeInt(if (isSelected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SupportTopicItem> {
        override fun createFromParcel(parcel: Parcel): SupportTopicItem {
            return SupportTopicItem(parcel)
        }

        override fun newArray(size: Int): Array<SupportTopicItem?> {
            return arrayOfNulls(size)
        }
    }
}
