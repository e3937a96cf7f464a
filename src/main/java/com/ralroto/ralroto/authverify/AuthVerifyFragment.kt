/*
 * Verifies the one-time code sent to a phone. The screen shows the phone from the navigation
 * arguments and, on the confirm tap, sends the typed code to AuthVerifyViewModel. It then reacts
 * to two LiveData streams from the view model: verifyState drives the confirm button's progress
 * and, on failure, an error alert, while navigateToNextStep moves on to PIN creation. The view
 * model and the strings provider come from Koin on first use.
 */
package com.ralroto.ralroto.authverify

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.ralroto.ralroto.Event
import com.ralroto.ralroto.R
import com.ralroto.ralroto.component.button.DmButtonWithIcon
import com.ralroto.ralroto.core.StringsProvider
import com.ralroto.ralroto.data.error.DmException
import com.ralroto.ralroto.data.model.ResultWrapper
import com.ralroto.ralroto.extensions.observe
import com.ralroto.ralroto.extensions.showErrorAlert
import com.ralroto.ralroto.extensions.showKeyboard
import com.google.android.material.textfield.TextInputEditText
import kotlin.LazyThreadSafetyMode
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ext.android.getViewModel

class AuthVerifyFragment : Fragment() {

  private val args by navArgs<AuthVerifyFragmentArgs>()

  private val viewModel by lazy(LazyThreadSafetyMode.NONE) {
    getViewModel<AuthVerifyViewModel>()
  }

  private val stringsProvider: StringsProvider by lazy(LazyThreadSafetyMode.NONE) {
    getKoin().get(StringsProvider::class)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    return inflater.inflate(R.layout.auth_verify_fragment, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    setupObservers()

    requireView().findViewById<TextView>(R.id.vVerifySubtitle).text =
      getString(R.string.auth_verify_subtitle, args.phone)
    requireView().findViewById<DmButtonWithIcon>(R.id.vButtonConfirm).setOnClickListener {
      // The code is read at the moment of the tap, so whatever is typed then is sent together with
      // the phone from the arguments.
      val otp = requireView().findViewById<TextInputEditText>(R.id.vOtpEditText).text.toString()
      viewModel.verifyPhone(args.phone, otp)
    }
  }

  private fun setupObservers() {
    viewModel.apply {
      observe(navigateToNextStep, ::navigateToNextScreen)
      observe(verifyState, ::handleVerifyState)
    }
  }

  /**
   * Every user creates a PIN next; that screen sends a user whose profile is not filled on to
   * registration.
   */
  private fun navigateToNextScreen(event: Event<Boolean>?) {
    // A redelivered event, for example after the view is made again, returns null here and does
    // not navigate a second time.
    event?.contentIfNotHandled?.let {
      findNavController().navigate(AuthVerifyFragmentDirections.actionAuthVerifyFragmentToCreatePinFragment())
    }
  }

  override fun onResume() {
    // This runs on every resume, so coming back to this screen brings the keyboard up for the code
    // field again.
    requireView().findViewById<TextInputEditText>(R.id.vOtpEditText).showKeyboard()

    super.onResume()
  }

  private fun handleVerifyState(verifyState: ResultWrapper<Any, Throwable>?) {
    // isLoading is read on every delivery, not once. A FAILURE that is delivered again after the
    // view is recreated turns progress off, but stateIfNotHandled is then null, so no second alert
    // appears.
    requireView().findViewById<DmButtonWithIcon>(R.id.vButtonConfirm).setProgress(verifyState?.isLoading ?: false)
    // Only a failure whose error is a DmException gets an alert; any other error just stops the
    // progress.
    verifyState?.stateIfNotHandled?.let { state ->
      if (state == ResultWrapper.State.FAILURE) {
        (verifyState.error as? DmException)?.let { error ->
          showErrorAlert(error.getLocalizedMessage(stringsProvider))
        }
      }
    }
  }
}
