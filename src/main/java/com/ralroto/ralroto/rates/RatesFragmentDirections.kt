/*
 * Builds the navigation requests for the two actions that leave the rates screen, each pairing a
 * fixed action id with a Bundle of its arguments. Callers use the companion functions, which hide
 * the private data classes behind NavDirections. The navigation component then reads getActionId
 * and getArguments. Omitted arguments default to -1 for rateId and null for the strings.
 */
package com.ralroto.ralroto.rates

import android.os.Bundle
import androidx.navigation.NavDirections
import com.ralroto.ralroto.R

class RatesFragmentDirections private constructor() {
  private data class ActionRatesFragmentToReceiverCountryFragment(
    public val rateId: Int = -1
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_ratesFragment_to_receiverCountryFragment

    public override fun getArguments(): Bundle {
        val result = Bundle()
        result.putInt("rateId", this.rateId)
        return result
      }
  }

  private data class ActionRatesFragmentToChooseCardsFragment(
    public val rateId: Int = -1,
    public val countryCode: String? = null,
    public val transactionId: String? = null
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_ratesFragment_to_chooseCardsFragment

    public override fun getArguments(): Bundle {
        val result = Bundle()
        result.putInt("rateId", this.rateId)
        // putString accepts null, so a missing countryCode or transactionId is stored as a null
        // value under its key rather than left out.
        result.putString("countryCode", this.countryCode)
        result.putString("transactionId", this.transactionId)
        return result
      }
  }

  public companion object {
    public fun actionRatesFragmentToReceiverCountryFragment(rateId: Int = -1): NavDirections =
        ActionRatesFragmentToReceiverCountryFragment(rateId)

    public fun actionRatesFragmentToChooseCardsFragment(
      rateId: Int = -1,
      countryCode: String? = null,
      transactionId: String? = null,
    ): NavDirections = ActionRatesFragmentToChooseCardsFragment(rateId, countryCode, transactionId)
  }
}
