/*
 * Shows or hides a TextView depending on its text, and sets compound drawables at their intrinsic
 * sizes.
 */
package com.ralroto.ralroto.extensions

import android.graphics.drawable.Drawable
import android.widget.TextView

fun TextView.setTextOrGone(value: String?) {
    // A whitespace-only string is not empty, so it stays visible.
    if(value.isNullOrEmpty()) {
        gone()
    } else {
        visible()
        text = value
    }
}

fun TextView.setDrawablePosition(
    left: Drawable? = null,
    top: Drawable? = null,
    right: Drawable? = null,
    bottom: Drawable? = null
) {
    // A null argument leaves that side with no drawable.
    setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom)
}
