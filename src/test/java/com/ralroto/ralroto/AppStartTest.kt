package com.ralroto.ralroto

import android.content.SharedPreferences
import com.ralroto.ralroto.data.local.UserInfo
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's start: MainActivity with the real Application and Koin modules, routed by the splash. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest : AppTest() {

    @Test
    fun firstStartOpensLanguageSetupWithNoSplashBehind() {
        launch()
        waitFor(R.id.LanguageSetupFragment)
        assertNull(navController.previousBackStackEntry)
    }

    @Test
    fun signedInUserWithPinIsAskedForThePin() {
        UserInfo.firstOpen = false
        koinGet<SharedPreferences>().edit()
            .putString("accessToken", "token")
            .putBoolean("pin_is_enabled", true)
            .commit()
        launch()
        waitFor(R.id.inputPinCodeFragment)
    }

    @Test
    fun returningUserCreatesPinAndReachesHome() {
        signInToHome()
        assertNull(navController.previousBackStackEntry)
    }
}
