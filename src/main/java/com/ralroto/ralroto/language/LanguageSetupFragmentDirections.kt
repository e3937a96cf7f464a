/*
 * Gives a typed factory for the action from language setup to theme setup. The private constructor
 * means the companion function is the only way to use this class.
 */
package com.ralroto.ralroto.language

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.ralroto.ralroto.R

class LanguageSetupFragmentDirections private constructor() {
  companion object {
    fun actionLanguageSetupFragmentToThemeSetupFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_LanguageSetupFragment_to_ThemeSetupFragment)
  }
}
