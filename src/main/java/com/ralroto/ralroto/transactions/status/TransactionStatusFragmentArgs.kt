/*
 * Carries the single transaction id a fragment needs and converts it to and from a Bundle under
 * the key "transactionId". Because toBundle and fromBundle use the same key, a round trip gives
 * back an equal object.
 */
package com.ralroto.ralroto.transactions.status

import android.os.Bundle
import androidx.navigation.NavArgs

data class TransactionStatusFragmentArgs(
        val transactionId: String
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("transactionId", this.transactionId)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): TransactionStatusFragmentArgs {
            // Sets the class loader before reading so that values are unparcelled with the loader
            // that loaded this class.
            bundle.classLoader = TransactionStatusFragmentArgs::class.java.classLoader
            val __transactionId : String?
            if (bundle.containsKey("transactionId")) {
                __transactionId = bundle.getString("transactionId")
                if (__transactionId == null) {
                    throw IllegalArgumentException("Argument \"transactionId\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"transactionId\" is missing and does not have an android:defaultValue")
            }
            return TransactionStatusFragmentArgs(__transactionId)
        }
    }
}
