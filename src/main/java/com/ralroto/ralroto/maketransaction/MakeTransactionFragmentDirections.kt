/*
 * Builds the navigation directions from the make-transaction screen to the transaction status
 * screen. The companion factory wraps the transaction id in a private NavDirections data class.
 * The navigation controller then reads that class's action id, and its arguments Bundle carries
 * the id as a string.
 */
package com.ralroto.ralroto.maketransaction

import android.os.Bundle
import androidx.navigation.NavDirections
import com.ralroto.ralroto.R

class MakeTransactionFragmentDirections private constructor() {
    private data class ActionMakeTransactionFragmentToTransactionStatusFragment(
        val transactionId: String
    ) : NavDirections {
        override fun getActionId(): Int =
            R.id.action_makeTransactionFragment_to_transactionStatusFragment

        override fun getArguments(): Bundle = Bundle().apply {
            putString("transactionId", this@ActionMakeTransactionFragmentToTransactionStatusFragment.transactionId)
        }
    }

    companion object {
        fun actionMakeTransactionFragmentToTransactionStatusFragment(transactionId: String): NavDirections =
            ActionMakeTransactionFragmentToTransactionStatusFragment(transactionId)
    }
}
