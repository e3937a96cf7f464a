/*
 * Builds the NavDirections for the two nav-graph actions that leave Settings, one for Profile and
 * one for Security, with no arguments.
 */
package com.ralroto.ralroto.settings

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.ralroto.ralroto.R

class SettingsFragmentDirections private constructor() {
  companion object {
    fun actionSettingsToProfile(): NavDirections = ActionOnlyNavDirections(R.id.action_Settings_to_Profile)

    fun actionSettingsToSecurity(): NavDirections = ActionOnlyNavDirections(R.id.action_Settings_to_Security)
  }
}
