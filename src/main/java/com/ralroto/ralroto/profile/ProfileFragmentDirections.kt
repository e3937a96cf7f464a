/*
 * Describes the navigation action from the profile screen to country search, carrying a
 * countryType argument that defaults to ALL. getArguments stores that value in a Bundle as
 * Parcelable or as Serializable, depending on which interface CountriesType implements. If it
 * implements neither, the bundle is returned empty.
 */
package com.ralroto.ralroto.profile

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.ralroto.ralroto.R
import com.ralroto.ralroto.searchcountry.CountriesType
import java.io.Serializable

class ProfileFragmentDirections private constructor() {
  private data class ActionProfileToCountrySearch(
    val countryType: CountriesType = CountriesType.ALL,
  ) : NavDirections {
    public override fun getActionId(): Int =
      R.id.action_Profile_to_CountrySearch

    @Suppress("CAST_NEVER_SUCCEEDS")
    public override fun getArguments(): Bundle {
        val result = Bundle()
        // The Parcelable check runs first, so a type implementing both interfaces is stored with
        // putParcelable.
        if (Parcelable::class.java.isAssignableFrom(CountriesType::class.java)) {
          result.putParcelable("countryType", this.countryType as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(CountriesType::class.java)) {
          result.putSerializable("countryType", this.countryType as Serializable)
        }
        return result
      }
  }

  public companion object {
    /**
     * The private constructor and the private data class leave this factory as the only way to
     * obtain the directions.
     */
    public fun actionProfileToCountrySearch(countryType: CountriesType = CountriesType.ALL):
        NavDirections = ActionProfileToCountrySearch(countryType)
  }
}
