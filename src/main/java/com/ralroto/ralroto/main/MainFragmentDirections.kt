/*
 * Builds the NavDirections for each navigation action leaving the main screen. Companion factory
 * methods return either ActionOnlyNavDirections, for actions without arguments, or private data
 * classes that pair an action id with a Bundle of arguments. The outer constructor is private, so
 * callers go through the companion, and the navigation controller reads getActionId and
 * getArguments from the returned object.
 */
package com.ralroto.ralroto.main

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.ralroto.ralroto.R
import com.ralroto.ralroto.searchcountry.CountriesType
import java.io.Serializable

public class MainFragmentDirections private constructor() {
  private data class ActionMainToStories(
    public val storyId: String? = null,
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_Main_to_Stories

    public override fun getArguments(): Bundle {
        val result = Bundle()
        // storyId is written even when null, so the Bundle always has a "storyId" key, possibly
        // mapped to null.
        result.putString("storyId", this.storyId)
        return result
      }
  }

  private data class ActionMainToTransactions(
    public val cardId: String? = null,
    public val cardNumber: String? = null,
    public val title: String? = null,
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_Main_to_Transactions

    public override fun getArguments(): Bundle {
        // All three keys are written whether or not their values are null, so the destination
        // always finds cardId, cardNumber and title.
        val result = Bundle()
        result.putString("cardId", this.cardId)
        result.putString("cardNumber", this.cardNumber)
        result.putString("title", this.title)
        return result
      }
  }

  private data class ActionMainToCountrySearch(
    public val countryType: CountriesType = CountriesType.ALL,
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_Main_to_CountrySearch

    public override fun getArguments(): Bundle {
        val result = Bundle()
        // Checks at runtime whether CountriesType is Parcelable or Serializable and stores the
        // value with the matching Bundle call. Parcelable wins if both apply; if neither applies,
        // the Bundle stays empty and countryType is left out.
        if (Parcelable::class.java.isAssignableFrom(CountriesType::class.java)) {
          result.putParcelable("countryType", this.countryType as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(CountriesType::class.java)) {
          result.putSerializable("countryType", this.countryType as Serializable)
        }
        return result
      }
  }

  private data class ActionMainFragmentToChooseCardsFragment(
    public val rateId: Int = -1,
    public val countryCode: String? = null,
    public val transactionId: String? = null,
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_MainFragment_to_chooseCardsFragment

    public override fun getArguments(): Bundle {
        val result = Bundle()
        // rateId is always written, so the destination gets -1 when the caller passes no rate.
        result.putInt("rateId", this.rateId)
        result.putString("countryCode", this.countryCode)
        result.putString("transactionId", this.transactionId)
        return result
      }
  }

  public companion object {
    /**
     * Argument-free actions use ActionOnlyNavDirections, whose arguments Bundle is empty.
     */
    public fun actionMainToCards(): NavDirections =
        ActionOnlyNavDirections(R.id.action_Main_to_Cards)

    public fun actionMainToStories(storyId: String? = null): NavDirections =
        ActionMainToStories(storyId)

    public fun actionMainToFavoriteTransactions(): NavDirections =
        ActionOnlyNavDirections(R.id.action_Main_to_FavoriteTransactions)

    public fun actionMainToTransactions(
      cardId: String? = null,
      cardNumber: String? = null,
      title: String? = null,
    ): NavDirections = ActionMainToTransactions(cardId, cardNumber, title)

    /**
     * Calling with no argument gives countryType ALL in the Bundle, provided CountriesType is
     * Parcelable or Serializable.
     */
    public fun actionMainToCountrySearch(countryType: CountriesType = CountriesType.ALL):
        NavDirections = ActionMainToCountrySearch(countryType)

    public fun actionMainToMenu(): NavDirections = ActionOnlyNavDirections(R.id.action_Main_to_Menu)

    public fun actionMainFragmentToRatesFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_MainFragment_to_ratesFragment)

    public fun actionMainFragmentToSupportFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_MainFragment_to_supportFragment)

    public fun actionMainFragmentToChooseCardsFragment(
      rateId: Int = -1,
      countryCode: String? = null,
      transactionId: String? = null,
    ): NavDirections = ActionMainFragmentToChooseCardsFragment(rateId, countryCode, transactionId)
  }
}
