package com.ralroto.ralroto.profile

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.chibatching.kotpref.Kotpref
import com.ralroto.ralroto.core.StringsProviderImpl
import com.ralroto.ralroto.data.model.ResultWrapper
import com.ralroto.ralroto.main.JsonAnswersApi
import com.ralroto.ralroto.main.PROFILE_JSON
import com.ralroto.ralroto.main.awaitValue
import com.ralroto.ralroto.main.idleValue
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProfileViewModelTest {

    private val application: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun saveIsEnabledOnlyForAChangedProfileWithEveryFieldAndAValidEmail() {
        Kotpref.init(application)
        val repository = ProfileRepository(JsonAnswersApi(mapOf("getProfile" to PROFILE_JSON)).service)
        // Home's profile load fills the local profile that this screen edits.
        runBlocking { repository.getProfile().collect() }
        val viewModel = ProfileViewModel(StringsProviderImpl(application), repository)
        viewModel.getProfileState().awaitValue { it?.state == ResultWrapper.State.SUCCESS }

        fun validAfter(id: ProfileViewModel.ItemId, value: String): Boolean? {
            viewModel.onValueChange(id.name, value)
            return viewModel.isFormValid().idleValue()
        }

        assertEquals(true, validAfter(ProfileViewModel.ItemId.CITY, "Jurmala"))
        assertEquals(false, validAfter(ProfileViewModel.ItemId.EMAIL, "anna@"))
        assertEquals(true, validAfter(ProfileViewModel.ItemId.EMAIL, "anna@example.org"))
        assertEquals(false, validAfter(ProfileViewModel.ItemId.ADDRESS, " "))
        assertEquals(true, validAfter(ProfileViewModel.ItemId.ADDRESS, "Brivibas 2"))
        assertEquals(false, validAfter(ProfileViewModel.ItemId.NAME, ""))
        validAfter(ProfileViewModel.ItemId.NAME, "Anna Berg")
        validAfter(ProfileViewModel.ItemId.ADDRESS, "Brivibas 1")
        validAfter(ProfileViewModel.ItemId.EMAIL, "anna@example.com")
        assertEquals(false, validAfter(ProfileViewModel.ItemId.CITY, "Riga"))
    }
}
