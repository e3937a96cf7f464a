/*
 * Supplies the one navigation action from the theme setup screen to onboarding. It carries no
 * arguments, and the private constructor leaves only the companion factory.
 */
package com.ralroto.ralroto.setuptheme

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.ralroto.ralroto.R

class ThemeSetupFragmentDirections private constructor() {
  companion object {
    fun actionThemeSetupFragmentToOnBoardingFragment(): NavDirections {
      return ActionOnlyNavDirections(R.id.action_ThemeSetupFragment_to_OnBoardingFragment)
    }
  }
}
