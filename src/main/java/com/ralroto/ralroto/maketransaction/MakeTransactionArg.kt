/*
 * Parcelable holder for a sender card, a receiver card and an integer amount, written and read as
 * sender, then receiver, then amount.
 */
package com.ralroto.ralroto.maketransaction

import android.os.Parcel
import android.os.Parcelable

import com.ralroto.ralroto.cards.choose_card.SelectedCard

data class MakeTransactionArg(
    val sender: SelectedCard,
    val receiver: SelectedCard,
    val amount: Int
) : Parcelable {
    /**
     * Reads the fields in the order writeToParcel wrote them; changing either order breaks
     * decoding.
     */
    constructor(parcel: Parcel) : this(
        SelectedCard.CREATOR.createFromParcel(parcel),
        SelectedCard.CREATOR.createFromParcel(parcel),
        parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        sender.writeToParcel(parcel, 0)
        receiver.writeToParcel(parcel, 0)
        parcel.writeInt(amount)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android's Parcelable machinery finds it when unparceling.
     */
    companion object CREATOR : Parcelable.Creator<MakeTransactionArg> {
        override fun createFromParcel(parcel: Parcel): MakeTransactionArg {
            return MakeTransactionArg(parcel)
        }

        override fun newArray(size: Int): Array<MakeTransactionArg?> {
            return arrayOfNulls(size)
        }
    }

}
