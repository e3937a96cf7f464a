/*
 * Gson model of a BIN lookup response in which card data is required and bank data may be missing.
 */
package com.ralroto.ralroto.cards.add

import com.ralroto.ralroto.cards.data.Bank
import com.ralroto.ralroto.cards.data.CardInfo
import com.google.gson.annotations.SerializedName

data class BinInfo(
    @SerializedName("card")
    val card: CardInfo,
    @SerializedName("bank")
    val bank: Bank? = null
)
