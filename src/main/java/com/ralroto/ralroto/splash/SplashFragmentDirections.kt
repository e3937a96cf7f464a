/*
 * Provides the four argument-free navigation actions that leave the splash screen, one for each
 * route SplashFragment can take: language setup, phone login, PIN entry and PIN creation. Each one
 * wraps only a navigation graph action id.
 */
package com.ralroto.ralroto.splash

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.ralroto.ralroto.R

class SplashFragmentDirections private constructor() {
  companion object {
    fun actionSplashFragmentToLanguageSetupFragment(): NavDirections {
      return ActionOnlyNavDirections(R.id.action_splashFragment_to_LanguageSetupFragment)
    }

    fun actionSplashFragmentToAuthLoginFragment(): NavDirections {
      return ActionOnlyNavDirections(R.id.action_splashFragment_to_authLoginFragment)
    }

    fun actionSplashFragmentToInputPinCodeFragment(): NavDirections {
      return ActionOnlyNavDirections(R.id.action_splashFragment_to_inputPinCodeFragment)
    }

    fun actionSplashFragmentToCreatePinFragment(): NavDirections {
      return ActionOnlyNavDirections(R.id.action_splashFragment_to_createPinFragment)
    }
  }
}
