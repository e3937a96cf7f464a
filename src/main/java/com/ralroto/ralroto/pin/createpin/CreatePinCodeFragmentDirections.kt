/*
 * Navigation actions available from the PIN creation screen, each wrapping an action id with no
 * arguments in ActionOnlyNavDirections.
 */
package com.ralroto.ralroto.pin.createpin

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.ralroto.ralroto.R

/**
 * The private constructor leaves the companion factories as the only entry point.
 */
class CreatePinCodeFragmentDirections private constructor() {
  companion object {
    fun actionCreatePinFragmentToRegistrationFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_createPinFragment_to_registrationFragment)

    fun actionCreatePinFragmentToMainFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_createPinFragment_to_MainFragment)
  }
}
