/*
 * Flattens a chosen card and its nested info into an Android parcel and rebuilds it; writeToParcel
 * and createFromParcel walk the fields in one fixed order. Each nullable nested object comes after
 * an int flag, 1 when present and 0 when absent, so the reader knows whether to parse it. The
 * nested info types write straight into the same parcel and are read back through their CREATORs.
 */
package com.ralroto.ralroto.cards.choose_card

import android.os.Parcel
import android.os.Parcelable

data class SelectedCard(
    val id: String? = null,
    val number: String,
    val owner: String,
    val name: String? = null,
    val bank: BankItem? = null,
    val cardInfo: SelectedCardInfoItem,
    val cardOwnerInfo: SelectedCardOwnerInfo?,
    val expire: String? = null,
    val cvc: String? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeString(id)
            writeString(number)
            writeString(owner)
            writeString(name)
            // bank goes through writeParcelable, which also records its class, so the reader must
            // use readParcelable with a class loader.
            if (bank != null) {
                writeInt(1)
                writeParcelable(bank, 0)
            } else {
                writeInt(0)
            }
            cardInfo.writeToParcel(this, 0)
            if (cardOwnerInfo != null) {
                writeInt(1)
                cardOwnerInfo.writeToParcel(this, 0)
            } else {
                writeInt(0)
            }
            writeString(expire)
            writeString(cvc)
        }
    }

    companion object CREATOR: Parcelable.Creator<SelectedCard>  {
        /**
         * Any nonzero flag counts as present. A null number or owner in the parcel makes the !!
         * throw.
         */
        override fun createFromParcel(parcel: Parcel): SelectedCard {
            return SelectedCard(
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readParcelable<BankItem>(BankItem::class.java.classLoader) else null,
                SelectedCardInfoItem.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() != 0) SelectedCardOwnerInfo.CREATOR.createFromParcel(parcel) else null,
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<SelectedCard?> {
            return arrayOfNulls(size)
        }
    }
}
