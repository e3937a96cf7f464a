/*
 * Converts the single rateId navigation argument to and from a Bundle under the key "rateId", with
 * -1 as the default.
 */
package com.ralroto.ralroto.receivercountry

import android.os.Bundle
import androidx.navigation.NavArgs

data class ReceiverCountryFragmentArgs(
    val rateId: Int = -1
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putInt("rateId", this.rateId)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ReceiverCountryFragmentArgs {
            bundle.classLoader = ReceiverCountryFragmentArgs::class.java.classLoader
            val __rateId : Int
            // A bundle without the key gives -1, the same value as the constructor default.
            if (bundle.containsKey("rateId")) {
                __rateId = bundle.getInt("rateId")
            } else {
                __rateId = -1
            }
            return ReceiverCountryFragmentArgs(__rateId)
        }
    }
}
