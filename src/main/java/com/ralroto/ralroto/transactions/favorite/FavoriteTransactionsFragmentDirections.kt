/*
 * Builds the navigation action from the favorite transactions screen to the card-choosing screen,
 * packing a rate id, country code and transaction id into a Bundle keyed by argument name. Callers
 * get it through the companion factory, which returns the private data class as NavDirections.
 */
package com.ralroto.ralroto.transactions.favorite

import android.os.Bundle
import androidx.navigation.NavDirections
import com.ralroto.ralroto.R

class FavoriteTransactionsFragmentDirections private constructor() {
  private data class ActionFavoriteTransactionsFragmentToChooseCardsFragment(
    val rateId: Int = -1,
    val countryCode: String? = null,
    val transactionId: String? = null
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_favoriteTransactionsFragment_to_chooseCardsFragment

    override fun getArguments(): Bundle {
        val result = Bundle()
        // Unset values still go into the Bundle, with rateId as -1 and both strings as null.
        result.putInt("rateId", this.rateId)
        result.putString("countryCode", this.countryCode)
        result.putString("transactionId", this.transactionId)
        return result
      }
  }

  companion object {
    public
        fun actionFavoriteTransactionsFragmentToChooseCardsFragment(rateId: Int = -1,
            countryCode: String? = null, transactionId: String? = null): NavDirections =
        ActionFavoriteTransactionsFragmentToChooseCardsFragment(rateId, countryCode, transactionId)
  }
}
