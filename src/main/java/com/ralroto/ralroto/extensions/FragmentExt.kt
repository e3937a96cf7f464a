/*
 * Shows a cancelable error dialog with the given message and an OK button; onDismiss runs however
 * the dialog closes, by OK or by cancelling.
 */
package com.ralroto.ralroto.extensions

import androidx.fragment.app.Fragment
import com.ralroto.ralroto.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

fun Fragment.showErrorAlert(message: String?, onDismiss: (() -> Unit)? = null) {
    MaterialAlertDialogBuilder(requireContext())
        .setTitle(R.string.error_title)
        .setMessage(message)
        .setCancelable(true)
        .setOnDismissListener {
            onDismiss?.invoke()
        }
        .setPositiveButton(android.R.string.ok) { dialog, _ ->
            dialog.dismiss()
        }
        .create()
        .show()
}
