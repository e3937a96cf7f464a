/*
 * Carries the single navigation argument for the country search screen and converts it to and from
 * a Bundle under the key "countryType". A missing argument means ALL.
 */
package com.ralroto.ralroto.searchcountry

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import java.io.Serializable

data class CountrySearchFragmentArgs(
    val countryType: CountriesType = CountriesType.ALL
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // The value is stored as Parcelable if the type implements it, otherwise as Serializable.
        // If it implements neither, the bundle is returned empty.
        if (Parcelable::class.java.isAssignableFrom(CountriesType::class.java)) {
            result.putParcelable("countryType", this.countryType as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(CountriesType::class.java)) {
            result.putSerializable("countryType", this.countryType as Serializable)
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CountrySearchFragmentArgs {
            // Uses this class's loader so the stored value can be unpacked.
            bundle.classLoader = CountrySearchFragmentArgs::class.java.classLoader
            val __countryType: CountriesType
            // With the key absent the default ALL is used. With it present, the type must be
            // Parcelable or Serializable, and a stored null throws IllegalArgumentException.
            if (bundle.containsKey("countryType")) {
                if (!Parcelable::class.java.isAssignableFrom(CountriesType::class.java) && !Serializable::class.java.isAssignableFrom(
                        CountriesType::class.java)) {
                    throw UnsupportedOperationException("${CountriesType::class.java.name} must implement Parcelable or Serializable or must be an Enum.")
                }
                __countryType = bundle.get("countryType") as CountriesType?
                    ?: throw IllegalArgumentException("Argument \"countryType\" is marked as non-null but was passed a null value.")
            } else {
                __countryType = CountriesType.ALL
            }
            return CountrySearchFragmentArgs(__countryType)
        }
    }
}
