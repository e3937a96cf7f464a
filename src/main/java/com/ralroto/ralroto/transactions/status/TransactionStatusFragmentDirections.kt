/*
 * Offers one argument-free navigation action from the transaction status screen to the support
 * destination, identified only by its action id.
 */
package com.ralroto.ralroto.transactions.status

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.ralroto.ralroto.R

class TransactionStatusFragmentDirections private constructor() {
    companion object {
        fun actionToSupportFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_to_supportFragment)
    }
}
