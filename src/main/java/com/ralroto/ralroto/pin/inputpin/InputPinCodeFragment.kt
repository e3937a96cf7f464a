/*
 * Runs the PIN entry screen: each edit of the PIN field goes to the view model, and the view
 * model's observed streams drive the screen back. Those streams carry biometric prompt requests,
 * authentication results, errors and logout confirmation requests. The PIN view and its listener
 * are set up before the observers are registered in onViewCreated. A rejected PIN or an error
 * alert clears the field with a shake. Success navigates to the main screen or to registration,
 * depending on isRegistered.
 */
package com.ralroto.ralroto.pin.inputpin

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.chaos.view.PinView
import com.ralroto.ralroto.Event
import com.ralroto.ralroto.R
import com.ralroto.ralroto.core.StringsProvider
import com.ralroto.ralroto.data.error.DmException
import com.ralroto.ralroto.extensions.observe
import com.ralroto.ralroto.extensions.showErrorAlert
import com.ralroto.ralroto.extensions.showKeyboard
import com.ralroto.ralroto.pin.AuthenticationState
import com.ralroto.ralroto.pin.BiometricParams
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.android.synthetic.main.fragment_pin_verify.view.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class InputPinCodeFragment : Fragment() {

    private val viewModel: InputPinCodeViewModel by viewModel()
    private val stringsProvider: StringsProvider by inject()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_pin_verify, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupPinView()
        setupObservers()
        // The view model receives only the request, and any reply comes back through the observers
        // registered just above.
        requireView().vRememberButton.setOnClickListener {
            viewModel.forgotPin()
        }
    }

    private fun setupPinView() {
        with(requireView().vPin) {
            showKeyboard()
            setAnimationEnable(true)
            addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // The whole current text is forwarded on every edit, including the clearing
                    // done by clearPin, and a null sequence is skipped.
                    s?.let { viewModel.onPinChanged(it) }
                }
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun afterTextChanged(s: Editable?) {}
            })
        }
    }

    private fun showResetPinDialog(logoutConfirmationEvent: Event<Unit>?) {
        // Returns early when the event is null or yields no content, so an event already handled
        // opens no dialog.
        if (logoutConfirmationEvent?.contentIfNotHandled == null) return

        MaterialAlertDialogBuilder(requireContext()).apply {
            setTitle(R.string.attention)
            setMessage(R.string.change_pin_message)
            setCancelable(true)
            // Confirming hands over to the view model's logout, while cancelling only dismisses
            // the dialog and leaves the PIN screen as it is.
            setPositiveButton(R.string.confirm_button) { _, _ -> viewModel.logout() }
            setNegativeButton(R.string.cancel) { dialog, _ -> dialog.cancel() }
            create()
            show()
        }
    }

    /**
     * Each stream is bound to one handler, and every handler accepts null.
     */
    private fun setupObservers() = viewModel.run {
        observe(biometricParams, ::showBiometricPrompt)
        observe(authenticationState, ::handleAuthenticationState)
        observe(error, ::handleError)
        observe(showLogoutConfirmation, ::showResetPinDialog)
    }

    private fun handleError(errorEvent: Event<DmException>?) {
        // Only an error whose content is still available is shown; its message is localised
        // through stringsProvider, and clearPin is passed to the alert as its callback.
        errorEvent?.contentIfNotHandled?.let {
            showErrorAlert(it.getLocalizedMessage(stringsProvider))
                { clearPin() }
        }
    }

    private fun handleAuthenticationState(authenticationState: AuthenticationState?) {
        val navController = findNavController()
        // A rejected PIN clears the field, AUTHENTICATED picks the destination from isRegistered,
        // and null does nothing.
        when (authenticationState) {
            AuthenticationState.INVALID_AUTHENTICATION -> clearPin()
            is AuthenticationState.AUTHENTICATED -> navController.navigate(
                if (authenticationState.isRegistered) InputPinCodeFragmentDirections
                    .actionInputPinCodeFragmentToMainFragment()
                else InputPinCodeFragmentDirections
                    .actionInputPinCodeFragmentToRegistrationFragment()
            )
            null -> Unit
        }
    }

    private fun showBiometricPrompt(biometricParams: BiometricParams?) {
        // A new prompt is built for each non-null request, tied to this fragment, and
        // authenticates with the prompt info and crypto object carried in the params.
        biometricParams?.let {
            // The view model's callback runs on the main thread.
            BiometricPrompt(
                this@InputPinCodeFragment,
                ContextCompat.getMainExecutor(requireContext()),
                viewModel.authenticationCallback
            ).authenticate(it.promptInfo, it.cryptoObject)
        }
    }

    private fun clearPin() {
        val shakeAnimation = AnimationUtils.loadAnimation(requireContext(), R.anim.shake)
        requireView().vPin.apply {
            // Posting defers the clearing and the shake to a later pass on the view's thread, so
            // the text is not edited while the current callback is still running.
            post {
                text?.clear()
                startAnimation(shakeAnimation)
            }
        }
    }
}
