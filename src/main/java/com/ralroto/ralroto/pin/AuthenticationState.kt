/*
 * Result of an authentication attempt: either invalid, or authenticated with a flag telling
 * whether the user is registered.
 */
package com.ralroto.ralroto.pin

sealed class AuthenticationState {
    object INVALID_AUTHENTICATION : AuthenticationState()
    data class AUTHENTICATED(val isRegistered: Boolean) : AuthenticationState()
}
