/*
 * String constants used as storage and key-store entry names, so every caller shares one spelling
 * of each key.
 */
package com.ralroto.ralroto.pin

object StorageKey {
    const val KEY = "key"
    const val KEY_IV = "key_iv"
    const val PIN = "token"
    const val SALT = "salt"
    const val PIN_IS_ENABLED = "pin_is_enabled"
    const val ANDROID_KEY_STORE = "AndroidKeyStore"
    const val BIOMETRIC_KEY_NAME = "biometric_key"
    const val KEY_AUTH_TOKEN = "accessToken"
}
