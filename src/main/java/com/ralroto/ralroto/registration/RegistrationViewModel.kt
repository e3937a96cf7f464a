/*
 * Holds registration form state: each field setter and country selection recomputes validity,
 * which is posted to LiveData. Submitting builds a request from the current fields and chosen
 * country, runs the repository flow in viewModelScope, and reports loading, failure or success
 * plus a navigation event.
 */
package com.ralroto.ralroto.registration

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.ralroto.ralroto.Event
import com.ralroto.ralroto.data.model.ResultWrapper
import com.ralroto.ralroto.extensions.failure
import com.ralroto.ralroto.extensions.isEmailValid
import com.ralroto.ralroto.extensions.loading
import com.ralroto.ralroto.extensions.success
import com.ralroto.ralroto.searchcountry.CountryItem
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class RegistrationViewModel(
    private val registrationRepository: RegistrationRepository
) : ViewModel() {

    private val _navigateToNextStep =
        MutableLiveData<Event<Unit>>()
    private val _isFormValid = MutableLiveData<Boolean>()
    private val _countryItem = MutableLiveData<CountryItem?>()
    private val _registrationState = MutableLiveData<ResultWrapper<Unit, Throwable>>()

    /**
     * Empty string when no country has been chosen, so observers never get null.
     */
    val selectedCountry: LiveData<String> = _countryItem.map { it?.name ?: "" }
    val navigateToNextStep: LiveData<Event<Unit>> = _navigateToNextStep
    val registrationState: LiveData<ResultWrapper<Unit, Throwable>> = _registrationState
    val isFormValid: LiveData<Boolean> = _isFormValid

    var nameSurname: String = ""
        set(value) {
            field = value
            // Every field setter revalidates, so validity tracks each edit.
            validateForm()
        }

    var email: String = ""
        set(value) {
            field = value
            validateForm()
        }

    var city: String = ""
        set(value) {
            field = value
            validateForm()
        }

    var zipCode: String = ""
        set(value) {
            field = value
            validateForm()
        }

    var address: String = ""
        set(value) {
            field = value
            validateForm()
        }

    /**
     * Holds the last submission so a new one can cancel it.
     */
    private var apiJob: Job? = null

    private fun isFieldsValid(): Boolean {
        // Country must be chosen, and email uses the isEmailValid extension rather than a blank
        // check.
        return nameSurname.isNotBlank() &&
            city.isNotBlank() &&
            zipCode.isNotBlank() &&
            address.isNotBlank() &&
            email.isEmailValid() &&
            _countryItem.value != null
    }

    private fun validateForm() {
        // postValue delivers asynchronously, so back-to-back edits may coalesce into the latest
        // result.
        _isFormValid.postValue(isFieldsValid())
    }

    fun selectCountry(countryItem: CountryItem) {
        _countryItem.value = countryItem
        validateForm()
    }

    private fun buildRequest(): RegistrationRequest? {
        // Null when no country is selected; registerUser then does nothing.
        return _countryItem.value?.let { country ->
            RegistrationRequest(
                fullName = nameSurname,
                email = email,
                countryId = country.id,
                city = city,
                zipCode = zipCode,
                address = address
            )
        }
    }

    fun registerUser() {
        // Cancels any in-flight submission before starting another, so only the latest collects.
        apiJob?.cancel()
        val request = buildRequest()
        if (isFieldsValid() && request != null) {
            apiJob = viewModelScope.launch {
                _registrationState.loading()
                registrationRepository.registerUser(request)
                    .catch {
                        it.printStackTrace()
                        // catch handles upstream errors, including the HttpException from a
                        // non-successful response.
                        _registrationState.failure(it)
                    }.collect {
                    // Runs once per successful call, since the repository flow emits a single
                    // Unit.
                    _navigateToNextStep.postValue(Event(Unit))
                    _registrationState.success(Unit)
                }
            }
        }
    }
}
