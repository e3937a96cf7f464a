/*
 * Builds a WebView that, when constructed, corrects the night-mode bits of its context's resources
 * configuration if they contradict AppCompatDelegate's default night mode. It also makes the view
 * focusable in touch mode.
 */
package com.ralroto.ralroto.component

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.webkit.WebView

import androidx.appcompat.app.AppCompatDelegate

class UiModeCareWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {

    init {
        fixUiModeIfNeeded()
        isFocusableInTouchMode = true
    }

    // Brings the night bits of the resources configuration back in line
    // with the night mode set in AppCompatDelegate
    private fun fixUiModeIfNeeded() {
        val config = context.resources.configuration
        val currentUiMode = config.uiMode and Configuration.UI_MODE_NIGHT_MASK
        val realUiMode = AppCompatDelegate.getDefaultNightMode()
        // Only the two direct contradictions are corrected. Any other default mode, such as
        // following the system, gives null and leaves the configuration alone.
        val newUiMode = when {
            currentUiMode == Configuration.UI_MODE_NIGHT_YES &&
                    realUiMode == AppCompatDelegate.MODE_NIGHT_NO ->
                config.uiMode and Configuration.UI_MODE_NIGHT_MASK.inv() or
                        Configuration.UI_MODE_NIGHT_NO
            currentUiMode == Configuration.UI_MODE_NIGHT_NO &&
                    realUiMode == AppCompatDelegate.MODE_NIGHT_YES ->
                config.uiMode and Configuration.UI_MODE_NIGHT_MASK.inv() or
                        Configuration.UI_MODE_NIGHT_YES
            else -> null
        }
        if (newUiMode != null) {
            // The new Configuration has only uiMode set. It is applied to the context's resources
            // with their current display metrics.
            val fixedConfiguration = Configuration().apply {
                uiMode = newUiMode
            }
            context.resources.updateConfiguration(fixedConfiguration, context.resources.displayMetrics)
        }
    }
}
