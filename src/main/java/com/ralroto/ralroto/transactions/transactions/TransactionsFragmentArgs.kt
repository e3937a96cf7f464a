/*
 * Holds three optional strings (cardId, cardNumber, title) for a transactions screen and moves
 * them in and out of a Bundle under matching keys. Every field defaults to null, so an empty
 * Bundle yields an object with all three null.
 */
package com.ralroto.ralroto.transactions.transactions

import android.os.Bundle
import androidx.navigation.NavArgs

data class TransactionsFragmentArgs(
        val cardId: String? = null,
        val cardNumber: String? = null,
        val title: String? = null
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // putString stores nulls as well, so all three keys exist even when the values are null;
        // fromBundle reads null back in either case.
        result.putString("cardId", this.cardId)
        result.putString("cardNumber", this.cardNumber)
        result.putString("title", this.title)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): TransactionsFragmentArgs {
            bundle.classLoader = TransactionsFragmentArgs::class.java.classLoader
            val __cardId : String?
            if (bundle.containsKey("cardId")) {
                __cardId = bundle.getString("cardId")
            } else {
                __cardId = null
            }
            val __cardNumber : String?
            if (bundle.containsKey("cardNumber")) {
                __cardNumber = bundle.getString("cardNumber")
            } else {
                __cardNumber = null
            }
            val __title : String?
            if (bundle.containsKey("title")) {
                __title = bundle.getString("title")
            } else {
                __title = null
            }
            return TransactionsFragmentArgs(__cardId, __cardNumber, __title)
        }
    }
}
