/*
 * Reports whether the device runs an API level strictly above 23.
 */
package com.ralroto.ralroto.extensions

import android.os.Build

fun isAbove23(): Boolean = Build.VERSION.SDK_INT > Build.VERSION_CODES.M
