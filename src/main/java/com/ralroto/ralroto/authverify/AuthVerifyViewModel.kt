/*
 * Runs phone verification through AuthRepository in viewModelScope. Each run publishes loading on
 * verifyState, then either success or a failure carrying the mapped error. On success it also
 * posts a one-shot Event holding the registered flag.
 */
package com.ralroto.ralroto.authverify

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralroto.ralroto.Event
import com.ralroto.ralroto.data.error.toDmException
import com.ralroto.ralroto.data.model.ResultWrapper
import com.ralroto.ralroto.data.repository.AuthRepository
import com.ralroto.ralroto.extensions.failure
import com.ralroto.ralroto.extensions.loading
import com.ralroto.ralroto.extensions.success
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class AuthVerifyViewModel(
    private val authRepository: AuthRepository
) : ViewModel() {

  private var apiJob: Job? = null

  /**
   * Carries whether the user is registered; the screen goes on to create a PIN either way.
   */
  private val _navigateToNextStep = MutableLiveData<Event<Boolean>>()
  val navigateToNextStep: LiveData<Event<Boolean>> get() = _navigateToNextStep

  private val _verifyState = MutableLiveData<ResultWrapper<Any, Throwable>>()
  val verifyState: LiveData<ResultWrapper<Any, Throwable>> get() = _verifyState

  fun verifyPhone(phone: String, otp: String) {
    // Cancels the previous attempt if it is still running, so that its results stop arriving once
    // a new one starts.
    apiJob?.cancel()
    apiJob = viewModelScope.launch {
      _verifyState.loading()
      // The repository stores the tokens and the profile flag before it emits.
      authRepository.verifyPhone(phone, otp)
          .catch {
            it.printStackTrace()
            // catch handles only errors thrown upstream of it, that is by the repository's flow;
            // an exception thrown inside collect below does not reach this block.
            _verifyState.failure(it.toDmException())
          }
          .collect { registered ->
            _verifyState.success(Any())
            // A new Event is created for each success, so the fragment navigates once for every
            // successful verification.
            _navigateToNextStep.postValue(Event(registered))
          }
    }
  }
}
