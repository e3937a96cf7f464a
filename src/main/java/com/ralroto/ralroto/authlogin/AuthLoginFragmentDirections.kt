/*
 * Builds the navigation directions for the two actions that leave the login screen: one to
 * verification carrying the phone number, one to country search carrying a country type. Callers
 * use the companion factories, which return private data classes. Each class supplies its action
 * id and packs its argument into a Bundle under a fixed key that the destination reads.
 */
package com.ralroto.ralroto.authlogin

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.ralroto.ralroto.R
import com.ralroto.ralroto.searchcountry.CountriesType
import java.io.Serializable

class AuthLoginFragmentDirections private constructor() {
  private data class ActionAuthLoginFragmentToAuthVerifyFragment(
    val phone: String
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_authLoginFragment_to_authVerifyFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      // The key "phone" is the argument name the verification destination reads, so it must match
      // that destination's argument.
      result.putString("phone", this.phone)
      return result
    }
  }

  private data class ActionAuthLoginFragmentToCountrySearchFragment(
    val countryType: CountriesType = CountriesType.ALL
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_authLoginFragment_to_countrySearchFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      // Chooses the Bundle storage by checking the CountriesType class at runtime: Parcelable is
      // tried before Serializable. If it is neither, nothing is stored and the Bundle comes back
      // empty.
      if (Parcelable::class.java.isAssignableFrom(CountriesType::class.java)) {
        result.putParcelable("countryType", this.countryType as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(CountriesType::class.java)) {
        result.putSerializable("countryType", this.countryType as Serializable)
      }
      return result
    }
  }

  companion object {
    fun actionAuthLoginFragmentToAuthVerifyFragment(phone: String): NavDirections =
        ActionAuthLoginFragmentToAuthVerifyFragment(phone)

    /**
     * With no argument the search opens with CountriesType.ALL.
     */
    fun actionAuthLoginFragmentToCountrySearchFragment(countryType: CountriesType =
        CountriesType.ALL): NavDirections = ActionAuthLoginFragmentToCountrySearchFragment(countryType)
  }
}
