/*
 * Supplies the two destinations the PIN screen can navigate to. Each is an action without
 * arguments that wraps a navigation resource id, and the fragment picks one after authentication
 * succeeds.
 */
package com.ralroto.ralroto.pin.inputpin

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.ralroto.ralroto.R

class InputPinCodeFragmentDirections private constructor() {
    companion object {
        fun actionInputPinCodeFragmentToMainFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_inputPinCodeFragment_to_MainFragment)

        fun actionInputPinCodeFragmentToRegistrationFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_inputPinCodeFragment_to_registrationFragment)
    }
}
