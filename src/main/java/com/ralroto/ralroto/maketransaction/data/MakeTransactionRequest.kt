/*
 * Defines the JSON body of a transfer: sender and recipient cards, the browser_info block and the
 * amount. It also holds extension functions that map a chosen SelectedCard onto either side.
 */
package com.ralroto.ralroto.maketransaction.data

import com.google.gson.annotations.SerializedName
import com.ralroto.ralroto.cards.choose_card.SelectedCard

data class MakeTransactionRequest(
    @SerializedName("sender")
    val senderItem: MakeTransactionSender? = null,
    @SerializedName("recipient")
    val recipientItem: MakeTransactionRecipient? = null,
    @SerializedName("browser_info")
    val browserInfo: BrowserInfo,
    @SerializedName("amount")
    val amount: Double
)

// A saved card is sent by id only; a new card is sent with all its details.
fun SelectedCard.mapToTransactionSender(): MakeTransactionSender {
    /**
     * A non-numeric id such as "abc" gives cardId = null through toIntOrNull and does not fall
     * back to the detailed branch.
     */
    return if (this.id != null) {
        MakeTransactionSender(
            cardId = this.id.toIntOrNull()
        )
    } else {
        // Country is sent as its id, and the address and document fields come from cardOwnerInfo,
        // each null when that info is absent.
        MakeTransactionSender(
            cardId = null,
            owner = this.owner,
            pan = this.number,
            expDate = this.expire,
            cvc = this.cvc,
            country = this.cardOwnerInfo?.country?.id,
            city = this.cardOwnerInfo?.city,
            address = this.cardOwnerInfo?.address,
            zipCode = this.cardOwnerInfo?.zipCode,
            docType = this.cardOwnerInfo?.documentTypeId,
            docNumber = this.cardOwnerInfo?.documentNumber,
            name = this.name
        )
    }
}

fun SelectedCard.mapToTransactionRecipient(): MakeTransactionRecipient {
    return if (this.id != null) {
        MakeTransactionRecipient(
            cardId = this.id.toIntOrNull()
        )
    } else {
        // A recipient gets only owner, number and name, with no expiry, CVC or owner info.
        MakeTransactionRecipient(
            owner = this.owner,
            pan = this.number,
            name = this.name
        )
    }
}
