/*
 * Holds the one required navigation argument and moves it into and out of a Bundle under the key
 * "transactionArg". Both directions decide how to store it from the declared class
 * MakeTransactionArg, not from the runtime object. Parcelable is preferred over Serializable, and
 * if the class is neither, both directions throw UnsupportedOperationException.
 */
package com.ralroto.ralroto.maketransaction

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import java.io.Serializable

data class MakeTransactionFragmentArgs(val transactionArg: MakeTransactionArg) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // Since this test uses the class literal, every call takes the same branch. The cast only
        // has to hold for the declared type.
        if (Parcelable::class.java.isAssignableFrom(MakeTransactionArg::class.java)) {
            result.putParcelable("transactionArg", this.transactionArg as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(MakeTransactionArg::class.java)) {
            result.putSerializable("transactionArg", this.transactionArg as Serializable)
        } else {
            throw UnsupportedOperationException(MakeTransactionArg::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): com.ralroto.ralroto.maketransaction.MakeTransactionFragmentArgs {
            // Sets the Bundle's class loader to this app's loader before reading, so a stored
            // MakeTransactionArg can be rebuilt from the Bundle.
            bundle.classLoader =
                    com.ralroto.ralroto.maketransaction.MakeTransactionFragmentArgs::class.java.classLoader
            // The argument has no default value, so a missing key fails immediately.
            if (!bundle.containsKey("transactionArg")) {
                throw IllegalArgumentException("Required argument \"transactionArg\" is missing and does not have an android:defaultValue")
            } else {
                if (!Parcelable::class.java.isAssignableFrom(MakeTransactionArg::class.java) &&
                    !Serializable::class.java.isAssignableFrom(MakeTransactionArg::class.java)
                ) {
                    throw UnsupportedOperationException(MakeTransactionArg::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                } else {
                    val transactionArg =
                            bundle.get("transactionArg") as MakeTransactionArg? ?: throw IllegalArgumentException("Argument \"transactionArg\" is marked as non-null but was passed a null value.")
                    return com.ralroto.ralroto.maketransaction.MakeTransactionFragmentArgs(
                        transactionArg
                    )
                }
            }
        }
    }
}
