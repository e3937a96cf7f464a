/*
 * Collects the registration form for RegistrationViewModel. Each text field writes its value into
 * the view model as it changes. The country field opens the country search, and the result that
 * search posts back through the parent fragment manager sets the country. Observers then drive the
 * screen from the view model: the chosen country's text, whether the register button is enabled, a
 * one-time move to the main screen, and the progress and error dialog of the registration request.
 */
package com.ralroto.ralroto.registration

import android.os.Bundle
import android.view.View
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.ralroto.ralroto.Event
import com.ralroto.ralroto.R
import com.ralroto.ralroto.core.StringsProvider
import com.ralroto.ralroto.data.error.toDmException
import com.ralroto.ralroto.data.model.ResultWrapper
import com.ralroto.ralroto.extensions.observe
import com.ralroto.ralroto.extensions.showErrorAlert
import com.ralroto.ralroto.searchcountry.CountryItem
import com.ralroto.ralroto.searchcountry.CountrySearchFragment
import kotlinx.android.synthetic.main.fragment_registration.view.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class RegistrationFragment : Fragment(R.layout.fragment_registration) {

    private val viewModel by viewModel<RegistrationViewModel>()
    private val stringsProvider: StringsProvider by inject()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(requireView()) {
            vNameSurnameEditText.doAfterTextChanged { viewModel.nameSurname = it.toString() }
            vEmailEditText.doAfterTextChanged { viewModel.email = it.toString() }
            vCityEditText.doAfterTextChanged { viewModel.city = it.toString() }
            vZipCodeEditText.doAfterTextChanged { viewModel.zipCode = it.toString() }
            vAddressEditText.doAfterTextChanged { viewModel.address = it.toString() }
            vCountryEditText.setOnClickListener {
                findNavController().navigate(
                    RegistrationFragmentDirections.actionRegistrationFragmentToCountrySearchFragment()
                )
            }
            vBtnRegister.setOnClickListener { viewModel.registerUser() }
        }
        setupObservers()

        // The listener is tied to this fragment's lifecycle, so a result posted while the country
        // search is on top is delivered once this screen is started again.
        parentFragmentManager.setFragmentResultListener(CountrySearchFragment.COUNTRY, this) { _, bundle ->
            viewModel.selectCountry(bundle.getSerializable(CountrySearchFragment.KEY_COUNTRY_ITEM) as CountryItem)
        }
    }

    private fun setupObservers() {
        observe(viewModel.selectedCountry) { requireView().vCountryEditText.setText(it) }
        // A null from isFormValid counts as invalid, so the button stays disabled.
        observe(viewModel.isFormValid) { requireView().vBtnRegister.isEnabled = it ?: false }
        observe(viewModel.navigateToNextStep, ::navigateToNextStep)
        observe(viewModel.registrationState, ::handleRegistrationState)
    }

    /**
     * Navigates to the main screen only when both the event and its contentIfNotHandled are
     * non-null.
     */
    private fun navigateToNextStep(event: Event<Unit>?) {
        event?.contentIfNotHandled?.let {
            findNavController().navigate(
                RegistrationFragmentDirections.actionRegistrationFragmentToMainFragment()
            )
        }
    }

    /**
     * The button's progress follows isLoading on every update, and a null state counts as not
     * loading. The error dialog shows only when stateIfNotHandled reports FAILURE and an error is
     * present; its text is the localized message of toDmException.
     */
    private fun handleRegistrationState(state: ResultWrapper<Unit, Throwable>?) {
        requireView().vBtnRegister.setProgress(state?.isLoading ?: false)
        if (state?.stateIfNotHandled == ResultWrapper.State.FAILURE) {
            state.error?.let { showErrorAlert(it.toDmException().getLocalizedMessage(stringsProvider)) }
        }
    }
}
