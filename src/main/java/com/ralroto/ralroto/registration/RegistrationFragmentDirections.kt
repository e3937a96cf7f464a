/*
 * Builds the navigation actions out of the registration screen: to the main screen with no
 * arguments, and to the country search with a CountriesType argument that defaults to ALL.
 */
package com.ralroto.ralroto.registration

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.ralroto.ralroto.R
import com.ralroto.ralroto.searchcountry.CountriesType
import java.io.Serializable

class RegistrationFragmentDirections private constructor() {
  private data class ActionRegistrationFragmentToCountrySearchFragment(
    val countryType: CountriesType = CountriesType.ALL
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_registrationFragment_to_countrySearchFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      // The argument goes under "countryType" as Parcelable or Serializable, whichever
      // CountriesType implements, checked in that order; if it implements neither, the bundle
      // stays empty.
      if (Parcelable::class.java.isAssignableFrom(CountriesType::class.java)) {
        result.putParcelable("countryType", this.countryType as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(CountriesType::class.java)) {
        result.putSerializable("countryType", this.countryType as Serializable)
      }
      return result
    }
  }

  companion object {
    fun actionRegistrationFragmentToMainFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_registrationFragment_to_MainFragment)

    fun actionRegistrationFragmentToCountrySearchFragment(countryType: CountriesType =
        CountriesType.ALL): NavDirections = ActionRegistrationFragmentToCountrySearchFragment(countryType)
  }
}
