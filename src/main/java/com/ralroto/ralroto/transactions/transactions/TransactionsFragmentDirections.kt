/*
 * Builds navigation requests from the transactions screen: one argument-free action to support,
 * and one to choose cards that carries rateId, countryCode and transactionId. The factory
 * functions return NavDirections, so callers never see the private concrete type.
 */
package com.ralroto.ralroto.transactions.transactions

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.ralroto.ralroto.R

class TransactionsFragmentDirections private constructor() {
    /**
     * As a data class, two directions with equal arguments compare equal; rateId is -1 when the
     * caller passes none.
     */
    private data class ActionTransactionsFragmentToChooseCardsFragment(
        val rateId: Int = -1,
        val countryCode: String? = null,
        val transactionId: String? = null
    ) : NavDirections {
        /**
         * Builds a fresh Bundle on each call, and a null countryCode or transactionId is still
         * written under its key.
         */
        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putInt("rateId", this.rateId)
            result.putString("countryCode", this.countryCode)
            result.putString("transactionId", this.transactionId)
            return result
        }

        override fun getActionId(): Int = R.id.action_transactionsFragment_to_chooseCardsFragment
    }

    companion object {
        fun actionTransactionsFragmentToSupportFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_transactionsFragment_to_supportFragment)

        fun actionTransactionsFragmentToChooseCardsFragment(
          rateId: Int = -1,
          countryCode: String? = null,
          transactionId: String? = null
        ): NavDirections = ActionTransactionsFragmentToChooseCardsFragment(rateId, countryCode,
            transactionId)
    }
}
