package com.ralroto.ralroto.authverify

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.chibatching.kotpref.Kotpref
import com.ralroto.ralroto.data.local.UserInfo
import com.ralroto.ralroto.data.model.authverify.AuthVerifyRequest
import com.ralroto.ralroto.data.model.authverify.AuthVerifyResponse
import com.ralroto.ralroto.data.repository.AuthRepository
import com.ralroto.ralroto.data.service.ApiService
import com.ralroto.ralroto.fakeService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AuthVerifyViewModelTest {

    private val application: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun codeStoresTokensAndRoutesByRegistered() {
        Kotpref.init(application)
        UserInfo.isProfileFilled = true
        val storage = application.getSharedPreferences("main_storage_test", Context.MODE_PRIVATE)
        var sent: Any? = null
        val apiService = fakeService<ApiService> { _, body ->
            sent = body
            AuthVerifyResponse(access = "access-1", refresh = "refresh-1", registered = false)
        }
        val viewModel = AuthVerifyViewModel(AuthRepository(apiService, storage))

        viewModel.verifyPhone("79161234567", "5555")
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(AuthVerifyRequest("79161234567", "5555"), sent)
        assertEquals(false, viewModel.navigateToNextStep.value?.contentIfNotHandled)
        assertFalse(UserInfo.isProfileFilled)
        assertEquals("refresh-1", UserInfo.refreshToken)
        assertEquals("access-1", storage.getString("accessToken", null))
    }
}
