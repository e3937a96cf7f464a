/*
 * Runs the security settings screen. The toolbar back icon, the change-PIN button and the
 * biometric switch pass user input to SecuritySettingsViewModel. Observers turn that view model's
 * LiveData back into UI: the switch's checked state and visibility, a biometric prompt, and a
 * change-PIN confirmation dialog. Confirming that dialog logs out through MenuViewModel.
 */
package com.ralroto.ralroto.settings.security

import android.os.Bundle
import android.view.View
import android.widget.Switch
import androidx.appcompat.widget.AppCompatButton
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.ralroto.ralroto.Event
import com.ralroto.ralroto.R
import com.ralroto.ralroto.component.DmToolbar
import com.ralroto.ralroto.extensions.observe
import com.ralroto.ralroto.extensions.visibleIf
import com.ralroto.ralroto.menu.MenuViewModel
import com.ralroto.ralroto.pin.BiometricParams
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class SecuritySettingsFragment : Fragment(R.layout.fragment_security) {
    private val viewModel: SecuritySettingsViewModel by viewModel()
    /**
     * Obtained with sharedViewModel, so it is scoped to the host activity rather than this
     * fragment; here it is used only for logout.
     */
    private val menuViewModel: MenuViewModel by sharedViewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<DmToolbar>(R.id.vToolbar)
            .setOnLeftIconClickListener { findNavController().popBackStack() }
        // Tapping only notifies the view model; the dialog appears later, when the changePin event
        // is observed.
        requireView().findViewById<AppCompatButton>(R.id.vBtnChangePin).setOnClickListener {
            viewModel.changePin()
        }
        setupBiometricsSwitch()
        setupObservers()
    }

    private fun setupBiometricsSwitch() {
        requireView().findViewById<Switch>(R.id.vSwitchTouchId)
            .setOnCheckedChangeListener { _, isChecked ->
                viewModel.changeUseTouchId(isChecked)
            }
    }

    private fun setupObservers() {
        observe(viewModel.isCheckedBiometric(), ::handleBiometricChecked)
        observe(viewModel.canUseBiometrics, ::handleBiometricsAvailable)
        observe(viewModel.biometricParams, ::showBiometricPrompt)
        observe(viewModel.changePin, ::showChangePinDialog)
    }

    private fun showChangePinDialog(event: Event<Unit>?) {
        // Shows the dialog only when an event arrived and its contentIfNotHandled is non-null.
        if (event?.contentIfNotHandled != null) {
            val builder = MaterialAlertDialogBuilder(requireContext())
            builder.setTitle(R.string.attention)
            builder.setMessage(R.string.change_pin_message)
            builder.setCancelable(true)
            // Confirming does not change the PIN here; it logs the user out through the shared
            // MenuViewModel.
            builder.setPositiveButton(R.string.confirm_button) { _, _ ->
                menuViewModel.logoutUser()
            }
            builder.setNegativeButton(R.string.cancel) { dialog, _ ->
                dialog.cancel()
            }

            builder.create()
            builder.show()
        }
    }

    private fun handleBiometricsAvailable(available: Boolean?) {
        // A null availability value is treated as false.
        requireView().findViewById<Switch>(R.id.vSwitchTouchId).visibleIf(available ?: false)
    }

    private fun handleBiometricChecked(isCheckedBiometric: Boolean?) {
        // Detach the listener so setting the state doesn't trigger changeUseTouchId
        requireView().findViewById<Switch>(R.id.vSwitchTouchId).setOnCheckedChangeListener(null)
        // A null value leaves the switch as it was, but the listener is still reattached below.
        isCheckedBiometric?.let { requireView().findViewById<Switch>(R.id.vSwitchTouchId).isChecked = it }
        setupBiometricsSwitch()
    }

    private fun showBiometricPrompt(biometricParams: BiometricParams?) {
        biometricParams?.let {
            // Callbacks run on the main thread.
            val biometricPrompt = BiometricPrompt(
                this,
                ContextCompat.getMainExecutor(requireContext()),
                viewModel.authenticationCallback
            )

            // The result is handled by viewModel.authenticationCallback, which enables biometric
            // login on success.
            biometricPrompt.authenticate(it.promptInfo, it.cryptoObject)
        }
    }
}
