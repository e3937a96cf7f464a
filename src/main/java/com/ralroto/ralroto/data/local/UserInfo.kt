/*
 * Keeps session data and user settings, persisted as preferences through KotprefModel delegates;
 * pinToken and isShowedUpdateDialog are plain fields held only in memory.
 */
package com.ralroto.ralroto.data.local

import androidx.appcompat.app.AppCompatDelegate
import com.chibatching.kotpref.KotprefModel
import timber.log.Timber

object UserInfo : KotprefModel() {
    var isProfileFilled by booleanPref(default = false)

    var refreshToken: String? by nullableStringPref(default = null)

    var appTheme: Int by intPref(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)

    var firstOpen by booleanPref(true)

    var language: String? by nullableStringPref("en")

    var useBiometric by booleanPref(false)

    var pinToken: String? = null

    var isShowedUpdateDialog: Boolean = false

    /**
     * Clears only session data, so theme, language, biometric and first-open settings survive
     * logout.
     */
    fun logout() {
        Timber.d("LOGOUT")
        isProfileFilled = false
        refreshToken = null
        pinToken = null
    }
}
