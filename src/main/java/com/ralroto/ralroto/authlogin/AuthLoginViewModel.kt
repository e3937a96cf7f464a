/*
 * Holds the login screen state. sendPhone runs the repository's phone flow, reports loading,
 * failure or success through authState, and posts a navigation event on success. The selected
 * country code starts at the default posted in init. onCountryChanged replaces the code, and
 * flagResource maps each code to a flag resource through FlagsRepository.
 */
package com.ralroto.ralroto.authlogin

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.ralroto.ralroto.Event
import com.ralroto.ralroto.data.error.toDmException
import com.ralroto.ralroto.data.model.ResultWrapper
import com.ralroto.ralroto.data.repository.AuthRepository
import com.ralroto.ralroto.data.repository.FlagsRepository
import com.ralroto.ralroto.extensions.failure
import com.ralroto.ralroto.extensions.loading
import com.ralroto.ralroto.extensions.success
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class AuthLoginViewModel(
    private val authRepository: AuthRepository,
    private val flagsRepository: FlagsRepository
) : ViewModel() {

  /**
   * Keeps the running send request so that a later sendPhone can cancel it.
   */
  private var apiJob: Job? = null

  private val _navigateToConfirmation = MutableLiveData<Event<Unit>>()
  val navigateToConfirmation: LiveData<Event<Unit>> get() = _navigateToConfirmation

  private val _authState = MutableLiveData<ResultWrapper<Any, Throwable>>()
  val authState: LiveData<ResultWrapper<Any, Throwable>> get() = _authState

  private val _selectedCountryCode = MutableLiveData<String>()
  /**
   * The getter runs on every read and builds a new mapped LiveData each time, so an observer must
   * keep the instance it received.
   */
  val flagResource: LiveData<Int> get() = _selectedCountryCode.map { countryCode ->
        flagsRepository.getFlagResByCountryCode(countryCode)
  }

  val selectedCountryCode: LiveData<String> get() = _selectedCountryCode

  init {
    // postValue delivers on the main thread later, so selectedCountryCode can be unset right after
    // construction.
    _selectedCountryCode.postValue(DEFAULT_COUNTRY_CODE)
  }

  fun sendPhone(phone: String) {
    // Cancels any earlier request first, so two sends never race to write authState or post
    // navigation.
    apiJob?.cancel()
    apiJob = viewModelScope.launch {
      _authState.loading()
      authRepository.sendPhone(phone)
          .catch {
            it.printStackTrace()
            _authState.failure(it.toDmException())
          }
          .collect {
            _authState.success(Any())
            _navigateToConfirmation.postValue(Event(Unit))
          }
    }
  }

  fun onCountryChanged(countryCode: String) {
    _selectedCountryCode.postValue(countryCode)
  }

  companion object {
    private const val DEFAULT_COUNTRY_CODE = "ru"
  }
}
