/*
 * Shows the splash layout and turns the route chosen by SplashViewModel into one navigation call.
 * The observer is registered before viewModel.init runs, so the posted route reaches it.
 * Navigation uses the event's contentIfNotHandled value, and a null value skips navigating.
 */
package com.ralroto.ralroto.splash

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.ralroto.ralroto.R
import com.ralroto.ralroto.splash.SplashViewModel.RouteAction.AuthPhone
import com.ralroto.ralroto.splash.SplashViewModel.RouteAction.CreatePin
import com.ralroto.ralroto.splash.SplashViewModel.RouteAction.FirstOpen
import com.ralroto.ralroto.splash.SplashViewModel.RouteAction.InputPin

import org.koin.androidx.viewmodel.ext.android.viewModel

class SplashFragment : Fragment(R.layout.fragment_splash) {

  private val viewModel: SplashViewModel by viewModel()

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    viewModel.routeEvent.observe(viewLifecycleOwner, {
      it?.contentIfNotHandled?.let { event ->
        val action = when (event) {
          AuthPhone -> SplashFragmentDirections.actionSplashFragmentToAuthLoginFragment()
          FirstOpen -> SplashFragmentDirections.actionSplashFragmentToLanguageSetupFragment()
          CreatePin -> SplashFragmentDirections.actionSplashFragmentToCreatePinFragment()
          InputPin -> SplashFragmentDirections.actionSplashFragmentToInputPinCodeFragment()
        }
        findNavController().navigate(action)
      }
    })
    // init posts its route with postValue, which reaches the observer registered above.
    viewModel.init()
  }
}
