/*
 * Builds the navigation action from the onboarding screen to the login screen; the private
 * constructor leaves only the companion factory.
 */
package com.ralroto.ralroto.onboarding

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.ralroto.ralroto.R

class OnBoardingFragmentDirections private constructor() {
  companion object {
    fun actionOnBoardingFragmentToAuthLoginFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_OnBoardingFragment_to_authLoginFragment)
  }
}
