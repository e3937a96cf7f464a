/*
 * Decides where the app goes after the splash screen and posts that choice as an Event on
 * routeEvent. The checks run in a fixed order: the first-open flag wins, then an auth token, then
 * whether a PIN is enabled.
 */
package com.ralroto.ralroto.splash

import android.content.SharedPreferences

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.ralroto.ralroto.Event
import com.ralroto.ralroto.data.local.UserInfo
import com.ralroto.ralroto.pin.StorageKey

class SplashViewModel(
  private val encryptedSharedPreferences: SharedPreferences
) : ViewModel() {
  private val _routeEvent = MutableLiveData<Event<RouteAction>>()
  val routeEvent: LiveData<Event<RouteAction>>
    get() = _routeEvent

  sealed class RouteAction {
    object CreatePin : RouteAction()
    object InputPin : RouteAction()
    object FirstOpen : RouteAction()
    object AuthPhone : RouteAction()
  }

  fun init() {
    when {
      UserInfo.firstOpen -> _routeEvent.postValue(Event(RouteAction.FirstOpen))
      // A missing token reads as the empty default and falls through to phone authentication. With
      // a token, a stored PIN flag of true leads to PIN entry; otherwise the user goes to create a
      // PIN.
      encryptedSharedPreferences.getString(StorageKey.KEY_AUTH_TOKEN, "").orEmpty().isNotEmpty() ->
        when {
          encryptedSharedPreferences.getBoolean(StorageKey.PIN_IS_ENABLED, false) ->
            _routeEvent.postValue(Event(RouteAction.InputPin))
          else -> _routeEvent.postValue(Event(RouteAction.CreatePin))
        }
      else -> _routeEvent.postValue(Event(RouteAction.AuthPhone))
    }
  }
}
