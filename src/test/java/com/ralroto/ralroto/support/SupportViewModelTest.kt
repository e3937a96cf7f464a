package com.ralroto.ralroto.support

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.chibatching.kotpref.Kotpref
import com.ralroto.ralroto.core.StringsProviderImpl
import com.ralroto.ralroto.main.JsonAnswersApi
import com.ralroto.ralroto.main.PROFILE_JSON
import com.ralroto.ralroto.main.awaitValue
import com.ralroto.ralroto.main.idleValue
import com.ralroto.ralroto.profile.ProfileRepository
import com.ralroto.ralroto.profile.adapter.items.SpinnerInputItem
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SupportViewModelTest {

    private val application: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun sendNeedsAValidEmailAndAMessageAndSendsTheFirstTopic() {
        Kotpref.init(application)
        val api = JsonAnswersApi(
            mapOf(
                "getProfile" to PROFILE_JSON,
                "getSupportTopics" to """[{"id": "t1", "title": "Cards"}, {"id": "t2", "title": "Transfers"}]""",
                "sendSupportMessage" to "{}"
            )
        )
        val profileRepository = ProfileRepository(api.service)
        runBlocking { profileRepository.getProfile().collect() }
        val viewModel = SupportViewModel(StringsProviderImpl(application), SupportRepository(api.service), profileRepository)
        viewModel.items.awaitValue { items -> items.orEmpty().any { it is SpinnerInputItem && it.value == "Cards" } }

        fun validAfter(id: SupportViewModel.ItemId, value: String): Boolean? {
            viewModel.onValueChange(id.name, value)
            return viewModel.isFormValid.idleValue()
        }

        assertEquals(false, validAfter(SupportViewModel.ItemId.TEXT, ""))
        assertEquals(true, validAfter(SupportViewModel.ItemId.TEXT, "My transfer is late"))
        assertEquals(false, validAfter(SupportViewModel.ItemId.EMAIL, "anna.example.com"))
        assertEquals(true, validAfter(SupportViewModel.ItemId.EMAIL, "anna@example.org"))

        viewModel.onSendMessageClicked()
        viewModel.navigateTo.awaitValue { it != null }
        assertEquals(
            listOf(SupportRequest("t1", "anna@example.org", null, "My transfer is late")),
            api.argumentsOf("sendSupportMessage")
        )
    }
}
