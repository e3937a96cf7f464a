/*
 * Drives RegistrationViewModel directly, over a RegistrationRepository whose ApiService answers
 * every call with HTTP 400. The form is filled, a country is selected, and registerUser is called.
 * The looper is idled after each step so LiveData updates land. A refused registration must leave
 * the state FAILURE, keep the profile-filled flag false and emit no navigation.
 */
package com.ralroto.ralroto.registration

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.chibatching.kotpref.Kotpref
import com.ralroto.ralroto.data.local.UserInfo
import com.ralroto.ralroto.data.model.ResultWrapper
import com.ralroto.ralroto.data.service.ApiService
import com.ralroto.ralroto.fakeService
import com.ralroto.ralroto.searchcountry.CountryItem
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RegistrationViewModelTest {

    private val application: Application = ApplicationProvider.getApplicationContext()

    /**
     * Runs the main looper's pending tasks, so work the view model posts has finished before the
     * next check.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun profileTheServerRefusesIsNotTakenAsFilled() {
        // Kotpref is initialised with the application before UserInfo is written.
        Kotpref.init(application)
        // Starting from false means the last checks show that the refusal did not set the flag.
        UserInfo.isProfileFilled = false
        val viewModel = RegistrationViewModel(RegistrationRepository(fakeService<ApiService> { _, _ ->
            Response.error<Any>(400, "{}".toResponseBody())
        }))
        viewModel.nameSurname = "John Smith"
        viewModel.city = "Nicosia"
        viewModel.zipCode = "1010"
        viewModel.address = "Main street 1"
        viewModel.email = "john@example.com"
        viewModel.selectCountry(CountryItem(7, "Cyprus", "CY", "", 0, "357", false))
        // Lets the form check triggered by the country selection run before its result is read.
        idle()
        // The country picked last completes the form.
        assertEquals(true, viewModel.isFormValid.value)

        viewModel.registerUser()
        // Lets the refused request complete and its result reach the LiveData.
        idle()
        assertEquals(ResultWrapper.State.FAILURE, viewModel.registrationState.value?.state)
        assertFalse(UserInfo.isProfileFilled)
        // No navigation event is set, so the flow does not move on after a refusal.
        assertNull(viewModel.navigateToNextStep.value)
    }
}
