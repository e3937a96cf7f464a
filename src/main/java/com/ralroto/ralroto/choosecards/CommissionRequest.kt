/*
 * Body of the commission request, sent as JSON: Gson writes each field under its annotated
 * snake_case name and, by default, leaves null ids or PANs out.
 */
package com.ralroto.ralroto.choosecards

import com.google.gson.annotations.SerializedName

data class CommissionRequest(
    @SerializedName(value = "sender_pan")
    val senderPan: String?,
    @SerializedName(value = "recipient_pan")
    val recipientPan: String?,
    @SerializedName(value = "sender_card_id")
    val senderCardId: Int?,
    @SerializedName(value = "recipient_card_id")
    val recipientCardId: Int?,
    @SerializedName(value = "amount")
    val amount: Int
)
