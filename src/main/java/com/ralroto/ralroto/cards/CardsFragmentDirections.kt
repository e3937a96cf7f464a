/*
 * Builds navigation requests from the cards screen. Each companion factory wraps its arguments in
 * a private data class that implements NavDirections. That class supplies the destination action
 * id and packs the arguments into a Bundle under fixed keys, which the receiving screen reads
 * back.
 */
package com.ralroto.ralroto.cards

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.ralroto.ralroto.R
import com.ralroto.ralroto.searchcountry.CountriesType
import java.io.Serializable

/**
 * The private constructor leaves the companion factories as the only entry point.
 */
class CardsFragmentDirections private constructor() {
    private data class ActionCardsToTransactions(
        val cardId: String? = null,
        val cardNumber: String? = null,
        val title: String? = null
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_Cards_to_Transactions

        /**
         * Null values are still stored under their keys, so all three keys are always present.
         */
        override fun getArguments(): Bundle = Bundle().apply {
            putString("cardId", this@ActionCardsToTransactions.cardId)
            putString("cardNumber", this@ActionCardsToTransactions.cardNumber)
            putString("title", this@ActionCardsToTransactions.title)
        }
    }

    private data class ActionCardsToCountrySearch(
        val countryType: CountriesType = CountriesType.ALL
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_Cards_to_CountrySearch

        override fun getArguments(): Bundle = Bundle().apply {
            // Parcelable is checked before Serializable; if CountriesType implements neither, the
            // Bundle stays empty.
            if (Parcelable::class.java.isAssignableFrom(CountriesType::class.java)) {
                putParcelable("countryType", this@ActionCardsToCountrySearch.countryType as
                        Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(CountriesType::class.java)) {
                putSerializable("countryType", this@ActionCardsToCountrySearch.countryType as
                        Serializable)
            }
        }
    }

    companion object {
        /**
         * Returns the NavDirections interface and keeps the data class hidden, yet equal arguments
         * still compare equal.
         */
        fun actionCardsToTransactions(
            cardId: String? = null,
            cardNumber: String? = null,
            title: String? = null
        ): NavDirections =
        ActionCardsToTransactions(cardId, cardNumber, title)

        fun actionCardsToCountrySearch(countryType: CountriesType = CountriesType.ALL):
                NavDirections = ActionCardsToCountrySearch(countryType)
    }
}
