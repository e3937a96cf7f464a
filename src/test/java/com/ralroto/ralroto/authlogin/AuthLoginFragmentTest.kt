package com.ralroto.ralroto.authlogin

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import androidx.navigation.Navigation
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.textfield.TextInputEditText
import com.ralroto.ralroto.R
import com.ralroto.ralroto.component.DmTextInputLayout
import com.ralroto.ralroto.core.StringsProvider
import com.ralroto.ralroto.core.StringsProviderImpl
import com.ralroto.ralroto.data.model.authlogin.AuthLoginRequest
import com.ralroto.ralroto.data.model.authlogin.AuthLoginResponse
import com.ralroto.ralroto.data.repository.AuthRepository
import com.ralroto.ralroto.data.repository.FlagsRepository
import com.ralroto.ralroto.data.service.ApiService
import com.ralroto.ralroto.fakeService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AuthLoginFragmentTest {

    private val application: Application = ApplicationProvider.getApplicationContext()

    @After
    fun tearDown() = stopKoin()

    @Test
    fun onlyAValidPhoneIsSentAndCarriedToTheCodeScreen() {
        var sent: Any? = null
        val apiService = fakeService<ApiService> { _, body -> sent = body; AuthLoginResponse(60) }
        val storage = application.getSharedPreferences("main_storage_test", Context.MODE_PRIVATE)
        startKoin {
            modules(module {
                viewModel { AuthLoginViewModel(AuthRepository(apiService, storage), FlagsRepository()) }
                single<StringsProvider> { StringsProviderImpl(application) }
            })
        }
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = AuthLoginFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        var navigated: NavDirections? = null
        Navigation.setViewNavController(fragment.requireView(), object : NavController(activity) {
            override fun navigate(directions: NavDirections) {
                navigated = directions
            }
        })
        shadowOf(Looper.getMainLooper()).idle()
        val phone = fragment.requireView().findViewById<TextInputEditText>(R.id.vPhoneEditText)
        val confirm = fragment.requireView().findViewById<android.view.View>(R.id.vButtonConfirm)

        phone.setText("916123")
        confirm.performClick()
        assertEquals(
            activity.getString(R.string.invalid_phone_format_error),
            fragment.requireView().findViewById<DmTextInputLayout>(R.id.vPhoneInputLayout).error?.toString()
        )
        assertNull(sent)

        phone.setText("9161234567")
        confirm.performClick()
        val deadline = System.currentTimeMillis() + 5000
        while (navigated == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(AuthLoginRequest("79161234567"), sent)
        assertEquals(R.id.action_authLoginFragment_to_authVerifyFragment, navigated?.actionId)
        assertEquals("79161234567", navigated?.arguments?.getString("phone"))
    }
}
