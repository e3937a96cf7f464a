/*
 * Runs the phone login screen. The user picks a country on the country search screen, which sends
 * its choice back as a fragment result, and types a number into a field bound to a
 * CountryCodePicker. On confirm, the number is checked locally and then passed to
 * AuthLoginViewModel.sendPhone. LiveData from the view model drives the button's progress state,
 * error alerts, the flag image, the shown country code and a single navigation to the verify
 * screen. Widgets are looked up with findViewById each time they are used, not cached, so all view
 * state lives in the layout and the view model.
 */
package com.ralroto.ralroto.authlogin

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.ralroto.ralroto.Event
import com.ralroto.ralroto.R
import com.ralroto.ralroto.component.DmTextInputLayout
import com.ralroto.ralroto.component.button.DmButtonWithIcon
import com.ralroto.ralroto.core.StringsProvider
import com.ralroto.ralroto.data.error.DmException
import com.ralroto.ralroto.data.model.ResultWrapper
import com.ralroto.ralroto.extensions.fromHtml
import com.ralroto.ralroto.extensions.observe
import com.ralroto.ralroto.extensions.showErrorAlert
import com.ralroto.ralroto.extensions.showKeyboard
import com.ralroto.ralroto.searchcountry.CountriesType
import com.ralroto.ralroto.searchcountry.CountryItem
import com.ralroto.ralroto.searchcountry.CountrySearchFragment
import com.google.android.material.textfield.TextInputEditText
import com.hbb20.CountryCodePicker
import kotlin.LazyThreadSafetyMode
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ext.android.getViewModel

class AuthLoginFragment : Fragment() {

  /**
   * NONE skips locking, because these delegates are read only from lifecycle and UI callbacks on
   * the main thread.
   */
  private val viewModel by lazy(LazyThreadSafetyMode.NONE) {
    getViewModel<AuthLoginViewModel>()
  }

  private val stringsProvider: StringsProvider by lazy(LazyThreadSafetyMode.NONE) {
    getKoin().get(StringsProvider::class)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    return inflater.inflate(R.layout.auth_login_fragment, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Observers are set up on every view creation, so a recreated view gets its bindings again.
    setupObservers()

    prepareCountryCodePicker()

    val tvTerms = requireView().findViewById<TextView>(R.id.vTerms)
    // The terms URL is put into the string resource and parsed as HTML, and LinkMovementMethod on
    // the next line is what makes the resulting link respond to taps.
    tvTerms.text = tvTerms.resources.getString(R.string.our_terms_of_service_text, "https://terms.example/").fromHtml()
    tvTerms.movementMethod = LinkMovementMethod.getInstance()
    requireView().findViewById<DmButtonWithIcon>(R.id.vButtonConfirm).setOnClickListener {
      // isValidFullNumber checks the number typed into the registered carrier field against the
      // selected country. If it fails, the error below stays until the next edit clears it.
      if (requireView().findViewById<CountryCodePicker>(R.id.vCountryCodePicker).isValidFullNumber) {
        viewModel.sendPhone(requireView().findViewById<CountryCodePicker>(R.id.vCountryCodePicker).fullNumber)
      } else {
        requireView().findViewById<DmTextInputLayout>(R.id.vPhoneInputLayout).error = getString(R.string.invalid_phone_format_error)
      }
    }

    // CountrySearchFragment returns its pick under COUNTRY. Only the code goes to the view model,
    // and the picker itself changes only when selectedCountryCode emits into onCountrySelected.
    parentFragmentManager.setFragmentResultListener(CountrySearchFragment.COUNTRY, this) { _, bundle ->
      val selectedCountry = bundle.getSerializable(CountrySearchFragment.KEY_COUNTRY_ITEM) as CountryItem
      viewModel.onCountryChanged(selectedCountry.code)
    }
  }

  private fun setupObservers() {
    viewModel.apply {
      observe(navigateToConfirmation, ::navigateToConfirmationScreen)
      observe(authState, ::handleAuthState)
      observe(flagResource, ::updateFlagResource)
      observe(selectedCountryCode, ::onCountrySelected)
    }
  }

  private fun navigateToConfirmationScreen(event: Event<Unit>?) {
    event?.contentIfNotHandled?.let {
      // The number sent to the verify screen is read from the picker again when navigation
      // happens, not taken from the event.
      val phoneNumber = requireView().findViewById<CountryCodePicker>(R.id.vCountryCodePicker).fullNumber
      val direction = AuthLoginFragmentDirections
        .actionAuthLoginFragmentToAuthVerifyFragment(phoneNumber)
      findNavController().navigate(direction)
    }
  }

  override fun onResume() {
    requireView().findViewById<TextInputEditText>(R.id.vPhoneEditText).showKeyboard()

    super.onResume()
  }

  private fun handleAuthState(authState: ResultWrapper<Any, Throwable>?) {
    // A null state maps to false, which turns the button's progress off.
    requireView().findViewById<DmButtonWithIcon>(R.id.vButtonConfirm).setProgress(authState?.isLoading ?: false)
    authState?.stateIfNotHandled?.let { state ->
      when (state) {
        ResultWrapper.State.SUCCESS -> {
          // Do nothing here.
        }
        ResultWrapper.State.FAILURE -> {
          // Only DmException failures show an alert, and other throwables are ignored here.
          authState.error?.let { error ->
            if (error is DmException) {
              showErrorAlert(error.getLocalizedMessage(stringsProvider))
            }
          }
        }
        else -> {
          // Do nothing for loading state.
        }
      }
    }
  }

  private fun onCountrySelected(countryId: String) {
    // The picker takes a name code such as "US", and the code field then shows the picker's dial
    // code with a plus, for example "+1".
    requireView().findViewById<CountryCodePicker>(R.id.vCountryCodePicker).setCountryForNameCode(countryId)
    requireView().findViewById<TextInputEditText>(R.id.vCodeEditText).setText(
      requireView().findViewById<CountryCodePicker>(
        R.id.vCountryCodePicker
      ).selectedCountryCodeWithPlus
    )
  }

  private fun prepareCountryCodePicker() {
    requireView().findViewById<CountryCodePicker>(R.id.vCountryCodePicker).apply {
      // Registering the phone field lets the picker format the typed digits and join them with the
      // country code for fullNumber.
      registerCarrierNumberEditText(requireView().findViewById(R.id.vPhoneEditText))
      setNumberAutoFormattingEnabled(true)
    }

    requireView().findViewById<TextInputEditText>(R.id.vPhoneEditText).apply {
      addTextChangedListener(
        object : TextWatcher {
          override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
          ) {
          }

          override fun onTextChanged(
            s: CharSequence?,
            start: Int,
            before: Int,
            count: Int
          ) {
            // Any edit disables the error set by the confirm click.
            requireView().findViewById<DmTextInputLayout>(R.id.vPhoneInputLayout).isErrorEnabled = false
          }

          override fun afterTextChanged(s: Editable?) {
          }
        }
      )
    }

    // Tapping the code field opens the country search. Its result comes back through the listener
    // set in onViewCreated.
    requireView().findViewById<TextInputEditText>(R.id.vCodeEditText).setOnClickListener {
      val direction = AuthLoginFragmentDirections
        .actionAuthLoginFragmentToCountrySearchFragment(CountriesType.AUTH)
      findNavController().navigate(direction)
    }
  }

  private fun updateFlagResource(flagResId: Int?) {
    // A null resource is ignored, so the previous flag stays shown.
    flagResId?.let {
      requireView().findViewById<ImageView>(R.id.vFlag).setImageResource(it)
    }
  }
}
