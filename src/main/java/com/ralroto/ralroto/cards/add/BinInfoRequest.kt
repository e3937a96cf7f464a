/*
 * Gson request body that sends a card BIN under the "bin" key.
 */
package com.ralroto.ralroto.cards.add

import com.google.gson.annotations.SerializedName

data class BinInfoRequest(
    @SerializedName("bin")
    val bin: String
)
