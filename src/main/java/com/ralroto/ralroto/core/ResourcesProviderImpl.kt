/*
 * Decides whether the app is in dark theme from the user's stored theme setting. It checks the
 * device's night-mode configuration only when that setting asks to follow the system. isDarkTheme
 * reads UserInfo.appTheme and hands the follow-system case to isFollowSystemDarkTheme. That method
 * reads uiMode through the resources getter on every call, so the result tracks the configuration
 * currently held by the context.
 */
package com.ralroto.ralroto.core

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import androidx.appcompat.app.AppCompatDelegate
import com.ralroto.ralroto.data.local.UserInfo
import timber.log.Timber

class ResourcesProviderImpl(private val context: Context) : ResourcesProvider {

    private val resources: Resources
        get() = context.resources

    override fun isDarkTheme(): Boolean {
        // Any stored value other than follow-system or MODE_NIGHT_YES, for example MODE_NIGHT_NO,
        // yields false.
        return when (val appTheme = UserInfo.appTheme) {
            AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM -> isFollowSystemDarkTheme()
            else -> appTheme == AppCompatDelegate.MODE_NIGHT_YES
        }
    }

    private fun isFollowSystemDarkTheme() : Boolean {
        // The mask keeps only the night bits of uiMode, and both undefined and unrecognised values
        // are treated as light.
        val nightModeFlags = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        return when (nightModeFlags) {
            Configuration.UI_MODE_NIGHT_YES -> {
                Timber.d("Night mode is active, we're at night!")
                true
            }
            Configuration.UI_MODE_NIGHT_NO -> {
                Timber.d("Night mode is not active, we're in day time")
                false
            }
            Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                Timber.d(" We don't know what mode we're in, assume notnight")
                false
            }
            else -> false
        }
    }
}
