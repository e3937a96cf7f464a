/*
 * Screen where the user enters a new PIN and may opt into biometrics. Each PIN change and each
 * switch toggle goes straight to CreatePinViewModel. The fragment then reacts to four view model
 * streams: it navigates, starts a biometric prompt, shows or hides the biometrics option, or shows
 * an error alert. The setup steps run in onViewCreated because they all look up views through
 * requireView.
 */
package com.ralroto.ralroto.pin.createpin

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Switch
import androidx.biometric.BiometricPrompt
import androidx.constraintlayout.widget.ConstraintLayout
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
import com.ralroto.ralroto.extensions.visibleIf
import com.ralroto.ralroto.pin.BiometricParams
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class CreatePinCodeFragment : Fragment() {

    /**
     * Koin supplies the view model, scoped to this fragment.
     */
    private val viewModel: CreatePinViewModel by viewModel()
    private val stringsProvider by inject<StringsProvider>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_pin_create, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupPinView()
        setupObservers()
        setupBiometricsSwitch()
    }

    private fun setupBiometricsSwitch() {
        // Each toggle overwrites useBiometrics, so the view model always holds the switch's latest
        // state.
        requireView().findViewById<Switch>(R.id.vBiometricsSwitch).setOnCheckedChangeListener { _, isActive ->
            viewModel.useBiometrics = isActive
        }
    }

    private fun setupObservers() {
        observe(viewModel.navigateToNextStep, ::handleNavigate)
        observe(viewModel.biometricParams, ::handleBiometricParams)
        observe(viewModel.canAuthBiometrics, ::handleBiometricsAvailable)
        observe(viewModel.error, ::handleError)
    }

    /**
     * When contentIfNotHandled is null, no alert is shown; otherwise clearPinView is handed to
     * showErrorAlert as its callback.
     */
    private fun handleError(event: Event<DmException>?) {
        event?.contentIfNotHandled?.let {
            showErrorAlert(it.getLocalizedMessage(stringsProvider)) { clearPinView() }
        }
    }

    /**
     * A null availability is treated as false, which hides the biometrics container.
     */
    private fun handleBiometricsAvailable(canAuthenticate: Boolean?) {
        requireView().findViewById<ConstraintLayout>(R.id.vBiometricsContainer)
            .visibleIf(canAuthenticate ?: false)
    }

    /**
     * A prompt is built for every emitted value. Its callbacks run on the main thread.
     */
    private fun handleBiometricParams(params: BiometricParams?) {
        // Prompt results go to the view model's authenticationCallback, not to this fragment.
        params ?: return
        BiometricPrompt(
            this,
            ContextCompat.getMainExecutor(requireContext()),
            viewModel.authenticationCallback
        ).authenticate(params.promptInfo, params.cryptoObject)
    }

    private fun handleNavigate(event: Event<Boolean>?) {
        event?.contentIfNotHandled?.let {
            // True leads to the main screen, false to registration.
            val action = if (it) {
                CreatePinCodeFragmentDirections.actionCreatePinFragmentToMainFragment()
            } else {
                CreatePinCodeFragmentDirections.actionCreatePinFragmentToRegistrationFragment()
            }
            findNavController().navigate(action)
        }
    }

    private fun setupPinView() {
        val pinView = requireView().findViewById<PinView>(R.id.vPin)
        pinView.setAnimationEnable(true)
        pinView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(text: Editable?) = Unit

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) = Unit

            // The whole current text is forwarded on every change, so clearing the view in
            // clearPinView also sends an empty PIN to the view model.
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                text ?: return
                viewModel.onPinChanged(text)
            }
        })
        // Focus is requested so input can begin without a tap.
        pinView.requestFocus()
    }

    /**
     * Empties the PIN field and plays the shake animation on it.
     */
    private fun clearPinView() {
        val animShake = AnimationUtils.loadAnimation(requireContext(), R.anim.shake);

        val pinView = requireView().findViewById<PinView>(R.id.vPin)
        pinView.text?.clear()
        pinView.startAnimation(animShake)
    }

}
