package com.ralroto.ralroto.di

internal object SecurityModule {

    const val PREFS_FILENAME = "main_storage"
    const val PRIVATE_KEY_ALIAS = "main_storage_key"
    const val ANDROID_KEY_STORE = "AndroidKeyStore"

    const val KEY_SET_NAME = "pin_secured_keyset"
    const val MASTER_KEY_URI = "android-keystore://pin_secured_key"
    const val SECURED_KEY_PREFERENCE = "pin_secured_key_preference"
}
