/*
 * Visibility and soft-keyboard helpers for views. goneIf and visibleIf are inverses of each other,
 * and invisibleIf keeps layout space while hidden.
 */
package com.ralroto.ralroto.extensions

import android.app.Activity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.goneIf(expr: Boolean) {
    visibility = if (expr) View.GONE else View.VISIBLE
}

fun View.invisibleIf(expr: Boolean) {
    visibility = if (expr) View.INVISIBLE else View.VISIBLE
}

fun View.visibleIf(expr: Boolean) {
    visibility = if (expr) View.VISIBLE else View.GONE
}

fun View.hideKeyboard() {
    val inputMethodManager = context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
    // The keyboard is hidden for the window this view is attached to, with no flags.
    inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
}

fun EditText.showKeyboard() {
    // Focus is requested first so the delayed show call targets this field.
    this.requestFocus()
    // The keyboard is shown 100 ms after the focus request, not immediately.
    this.postDelayed(
        Runnable {
            val keyboard = context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            // SHOW_FORCED asks the input method to show even without an explicit user request.
            keyboard.showSoftInput(this@showKeyboard, InputMethodManager.SHOW_FORCED)
        },
        100,
    )
}
