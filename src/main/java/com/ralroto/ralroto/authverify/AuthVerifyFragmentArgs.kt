/*
 * Holds the phone passed to the verify screen and moves it to and from a Bundle under the "phone"
 * key. fromBundle throws IllegalArgumentException both when the key is missing and when its value
 * is null.
 */
package com.ralroto.ralroto.authverify

import android.os.Bundle
import androidx.navigation.NavArgs

data class AuthVerifyFragmentArgs(val phone: String) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("phone", this.phone)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): AuthVerifyFragmentArgs {
      bundle.classLoader = AuthVerifyFragmentArgs::class.java.classLoader
      // The phone is required: the login screen always passes it.
      val __phone = if (bundle.containsKey("phone")) {
        bundle.getString("phone")
            ?: throw IllegalArgumentException("Argument \"phone\" is marked as non-null but was passed a null value.")
      } else {
        throw IllegalArgumentException("Required argument \"phone\" is missing and does not have an android:defaultValue")
      }
      return AuthVerifyFragmentArgs(__phone)
    }
  }
}
