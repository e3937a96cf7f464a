package com.ralroto.ralroto.extensions

import android.content.Context
import android.content.res.Resources
import android.util.DisplayMetrics

/**
 * Extension method that helps to convert dp units
 * into px measure
 */
fun Context.dpToPxF(dp: Int): Float {
    // densityDpi divided by 160 gives the scale, e.g. at 480 dpi, 10 dp becomes 30.0 px.
    return dp * (this.resources.displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT.toFloat())
}

fun Context.dpToPx(dp: Int) = dpToPxF(dp).toInt()

/**
 * Extension method that helps to translate Int dp units
 * into pixel measure using the system display density
 */
val Int.toPx: Int get() {
    // Uses system metrics, so no Context is needed. At density 1.5, 3 truncates 4.5 to 4.
    val system = Resources.getSystem()
    return (this * system.displayMetrics.density).toInt()
}
