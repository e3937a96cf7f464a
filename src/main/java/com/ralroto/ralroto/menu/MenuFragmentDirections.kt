/*
 * Builds the navigation directions used from the menu screen. Each companion factory returns a
 * NavDirections holding a navigation action id. Only the transactions route also carries
 * arguments, which a private data class packs into a Bundle.
 */
package com.ralroto.ralroto.menu

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.ralroto.ralroto.R

class MenuFragmentDirections private constructor() {
  private data class ActionMenuToTransactions(
    val cardId: String? = null,
    val cardNumber: String? = null,
    val title: String? = null,
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_Menu_to_Transactions


    /**
     * Builds a new Bundle on each call and always writes all three keys, including null values, so
     * the receiver finds each key present with a null string when that argument was left at its
     * default.
     */
    override fun getArguments(): Bundle {
        val result = Bundle()
        result.putString("cardId", this.cardId)
        result.putString("cardNumber", this.cardNumber)
        result.putString("title", this.title)
        return result
      }
  }

  companion object {
    fun actionMenuToCards(): NavDirections = ActionOnlyNavDirections(R.id.action_Menu_to_Cards)

    fun actionMenuToFavoriteTransactions(): NavDirections =
        ActionOnlyNavDirections(R.id.action_Menu_to_FavoriteTransactions)

    /**
     * All three arguments default to null, so calling this with no arguments still navigates to
     * transactions with three null entries in the Bundle.
     */
    fun actionMenuToTransactions(
      cardId: String? = null,
      cardNumber: String? = null,
      title: String? = null,
    ): NavDirections = ActionMenuToTransactions(cardId, cardNumber, title)

    fun actionMenuToSettings(): NavDirections = ActionOnlyNavDirections(R.id.action_Menu_to_Settings)

    fun actionMenuToAboutApp(): NavDirections = ActionOnlyNavDirections(R.id.action_Menu_to_AboutApp)

    fun actionMenuToSupport(): NavDirections = ActionOnlyNavDirections(R.id.action_Menu_to_Support)
  }
}
