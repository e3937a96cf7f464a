/*
 * Sets a button's compound drawables on any side at their intrinsic sizes; omitted sides stay
 * empty.
 */
package com.ralroto.ralroto.extensions

import android.graphics.drawable.Drawable
import android.widget.Button

fun Button.setDrawablePosition(left: Drawable? = null, top: Drawable? = null, right: Drawable? = null, bottom: Drawable? = null) {
    setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom)
}
