/*
 * Gson-mapped recipient card of a transfer whose fields are all optional, so callers fill only
 * those that apply.
 */
package com.ralroto.ralroto.maketransaction.data

import com.google.gson.annotations.SerializedName

data class MakeTransactionRecipient(
    @SerializedName("card_id")
    val cardId: Int? = null,
    @SerializedName("owner")
    val owner: String? = null,
    @SerializedName("pan")
    val pan: String? = null,
    @SerializedName("name")
    val name: String? = null
)
