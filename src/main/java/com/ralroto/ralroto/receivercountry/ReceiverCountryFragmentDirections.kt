/*
 * Builds the two navigation requests that leave the receiver-country screen: one to the country
 * search screen and one to the card choice screen. Callers use the companion factories, which hide
 * the private data classes behind the NavDirections interface. The navigation controller then
 * reads getActionId to pick the action and getArguments for a Bundle. That Bundle's keys must
 * match the names the target screens read.
 */
package com.ralroto.ralroto.receivercountry

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.ralroto.ralroto.R
import com.ralroto.ralroto.searchcountry.CountriesType
import java.io.Serializable

class ReceiverCountryFragmentDirections private constructor() {
    /**
     * Leaving out the argument still sends ALL, so the search screen always receives a country
     * type.
     */
    private data class ActionReceiverCountryFragmentToCountrySearchFragment(val countryType: CountriesType = CountriesType.ALL) : NavDirections {
        override fun getActionId() = R.id.action_receiverCountryFragment_to_countrySearchFragment
        @Suppress("UNCHECKED_CAST") override fun getArguments(): Bundle = Bundle().apply {
                // The type is checked at runtime, Parcelable first and then Serializable; if
                // CountriesType is neither, the Bundle carries no "countryType" entry.
                if (Parcelable::class.java.isAssignableFrom(CountriesType::class.java)) {
                    this.putParcelable("countryType", this@ActionReceiverCountryFragmentToCountrySearchFragment.countryType as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(CountriesType::class.java)) {
                    this.putSerializable("countryType", this@ActionReceiverCountryFragmentToCountrySearchFragment.countryType as Serializable)
                }
            }
    }

    /**
     * Being a data class, two requests with equal arguments compare equal.
     */
    private data class ActionReceiverCountryFragmentToChooseCardsFragment(
        val rateId: Int = -1,
        val countryCode: String? = null,
        val transactionId: String? = null
    ) : NavDirections {
        override fun getActionId() = R.id.action_receiverCountryFragment_to_chooseCardsFragment
        override fun getArguments(): Bundle = Bundle().apply {
                // rateId is -1 when the caller omits it.
                putInt("rateId", this@ActionReceiverCountryFragmentToChooseCardsFragment.rateId)
                // A null countryCode or transactionId is still stored under its key, as a null
                // value.
                putString("countryCode", this@ActionReceiverCountryFragmentToChooseCardsFragment.countryCode)
                putString("transactionId", this@ActionReceiverCountryFragmentToChooseCardsFragment.transactionId)
            }
    }

    companion object {
        fun actionReceiverCountryFragmentToCountrySearchFragment(countryType: CountriesType = CountriesType.ALL): NavDirections = ActionReceiverCountryFragmentToCountrySearchFragment(countryType)

        fun actionReceiverCountryFragmentToChooseCardsFragment(
            rateId: Int = -1,
            countryCode: String? = null,
            transactionId: String? = null
        ): NavDirections = ActionReceiverCountryFragmentToChooseCardsFragment(rateId, countryCode, transactionId)
    }
}
