package com.ralroto.ralroto.splash

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.chibatching.kotpref.Kotpref
import com.ralroto.ralroto.data.local.UserInfo
import com.ralroto.ralroto.onboarding.OnBoardingViewModel
import com.ralroto.ralroto.splash.SplashViewModel.RouteAction
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SplashRoutingTest {

    private val application: Application = ApplicationProvider.getApplicationContext()
    private val storage = application.getSharedPreferences("main_storage_test", Context.MODE_PRIVATE)

    private fun route(): RouteAction? {
        val viewModel = SplashViewModel(storage)
        viewModel.init()
        shadowOf(Looper.getMainLooper()).idle()
        return viewModel.routeEvent.value?.contentIfNotHandled
    }

    @Test
    fun routesFirstOpenThenByTokenAndPin() {
        Kotpref.init(application)
        UserInfo.firstOpen = true
        storage.edit().putString("accessToken", "access").putBoolean("pin_is_enabled", true).commit()
        assertEquals(RouteAction.FirstOpen, route())

        OnBoardingViewModel().completeOnBoarding()
        assertEquals(RouteAction.InputPin, route())

        storage.edit().putBoolean("pin_is_enabled", false).commit()
        assertEquals(RouteAction.CreatePin, route())

        storage.edit().putString("accessToken", "").commit()
        assertEquals(RouteAction.AuthPhone, route())
    }
}
