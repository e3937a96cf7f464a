/*
 * Builds the navigation action from the choose-cards screen to the make-transaction screen,
 * carrying one MakeTransactionArg. The private constructor leaves the companion factory as the
 * only entry point, and the action it returns supplies the action id and packs the argument into a
 * Bundle under transactionArg.
 */
package com.ralroto.ralroto.choosecards

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.ralroto.ralroto.R
import com.ralroto.ralroto.maketransaction.MakeTransactionArg
import java.io.Serializable

class ChooseCardsFragmentDirections private constructor() {
  companion object {
    fun actionChooseCardsFragmentToMakeTransactionFragment(transactionArg: MakeTransactionArg) : NavDirections = ActionChooseCardsFragmentToMakeTransactionFragment(transactionArg)
  }

  private data class ActionChooseCardsFragmentToMakeTransactionFragment(
    val transactionArg: MakeTransactionArg
  ) : NavDirections {
    override fun getArguments(): Bundle {
      val result = Bundle()
      // The check is on the declared class, not the instance: Parcelable wins when both interfaces
      // apply, and a type implementing neither makes getArguments throw
      // UnsupportedOperationException.
      if (Parcelable::class.java.isAssignableFrom(MakeTransactionArg::class.java)) {
        result.putParcelable("transactionArg", this.transactionArg as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(MakeTransactionArg::class.java)) {
        result.putSerializable("transactionArg", this.transactionArg as Serializable)
      } else {
        throw UnsupportedOperationException(MakeTransactionArg::class.java.getName() +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }

    override fun getActionId(): Int = R.id.action_chooseCardsFragment_to_makeTransactionFragment
  }
}
