/*
 * Carries the choose-cards screen's navigation arguments to and from a Bundle under the keys
 * rateId, countryCode and transactionId. Missing keys fall back to the constructor defaults, -1
 * for rateId and null for both strings, so toBundle followed by fromBundle gives back equal
 * values.
 */
package com.ralroto.ralroto.choosecards

import android.os.Bundle
import androidx.navigation.NavArgs

data class ChooseCardsFragmentArgs(
  val rateId: Int = -1,
  val countryCode: String? = null,
  val transactionId: String? = null
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putInt("rateId", this.rateId)
    result.putString("countryCode", this.countryCode)
    result.putString("transactionId", this.transactionId)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ChooseCardsFragmentArgs {
      bundle.setClassLoader(ChooseCardsFragmentArgs::class.java.getClassLoader())
      val __rateId : Int
      // containsKey tells an absent rateId apart from a stored 0, since getInt returns 0 for a
      // missing key.
      if (bundle.containsKey("rateId")) {
        __rateId = bundle.getInt("rateId")
      } else {
        __rateId = -1
      }
      val __countryCode : String?
      if (bundle.containsKey("countryCode")) {
        __countryCode = bundle.getString("countryCode")
      } else {
        __countryCode = null
      }
      val __transactionId : String?
      if (bundle.containsKey("transactionId")) {
        __transactionId = bundle.getString("transactionId")
      } else {
        __transactionId = null
      }
      return ChooseCardsFragmentArgs(__rateId, __countryCode, __transactionId)
    }
  }
}
