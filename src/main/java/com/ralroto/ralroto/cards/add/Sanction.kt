/*
 * Gson model carrying a single "sanctions" boolean flag from a response.
 */
package com.ralroto.ralroto.cards.add

import com.google.gson.annotations.SerializedName

data class Sanction(
    @SerializedName("sanctions")
    val sanctions: Boolean
)
