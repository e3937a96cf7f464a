/*
 * Reads the device's ANDROID_ID setting through the given context's content resolver.
 */
package com.ralroto.ralroto.core.repository

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings

class DeviceRepository(val context: Context) {

    @SuppressLint("HardwareIds")
    fun getDeviceId(): String {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }
}
