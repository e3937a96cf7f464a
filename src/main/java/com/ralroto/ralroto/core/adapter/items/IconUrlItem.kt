/*
 * Holds a light and a dark icon URL and returns one of them based on the theme flag. It implements
 * Parcelable by hand, writing and reading both strings in the same order.
 */
package com.ralroto.ralroto.core.adapter.items

import android.os.Parcel
import android.os.Parcelable

data class IconUrlItem(private val light: String, private val dark: String) : Parcelable {
    fun getUrl(isDarkTheme: Boolean): String {
        return if (isDarkTheme) dark else light
    }

    val darkUrl: String
        get() = dark

    companion object CREATOR : Parcelable.Creator<IconUrlItem> {
        override fun createFromParcel(parcel: Parcel): IconUrlItem {
            // Reads in the order writeToParcel writes them, light then dark; a null string here
            // throws.
            return IconUrlItem(parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<IconUrlItem?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(light)
        parcel.writeString(dark)
    }
}
