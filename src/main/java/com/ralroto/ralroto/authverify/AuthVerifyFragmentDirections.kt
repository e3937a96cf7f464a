/*
 * Gives the argument-free navigation action from the verify screen to PIN creation; the class
 * itself cannot be instantiated.
 */
package com.ralroto.ralroto.authverify

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.ralroto.ralroto.R

class AuthVerifyFragmentDirections private constructor() {
  companion object {
    fun actionAuthVerifyFragmentToCreatePinFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_authVerifyFragment_to_createPinFragment)
  }
}
