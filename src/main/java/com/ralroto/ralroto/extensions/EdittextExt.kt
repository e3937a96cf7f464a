/*
 * Attaches input-mask formatting to edit texts and moves focus between fields on the editor
 * action. setupMask reports each change as an InputMaskedValue holding the field id, the extracted
 * value and whether the mask is filled.
 */
package com.ralroto.ralroto.extensions

import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.AppCompatEditText
import com.ralroto.ralroto.profile.adapter.items.InputMaskedValue
import com.redmadrobot.inputmask.MaskedTextChangedListener

internal fun EditText.setupMask(mask: String, id: String, onValueChange: (InputMaskedValue) -> Unit) {
    val listener = MaskedTextChangedListener.installOn(
        editText = this,
        primaryFormat = mask,
        valueListener = MaskedTextChangedListener.ValueListener { isValueFulfilled, extractedValue, _ ->
            onValueChange(
                InputMaskedValue(
                    id = id,
                    value = extractedValue,
                    maskFilled = isValueFulfilled
                )
            )
        }
    )
    // The hint shows the mask's placeholder.
    hint = listener.placeholder()
}

internal fun EditText.setEditorActionListener() {
    this.setOnEditorActionListener { v, _, _ ->
        var handled = false
        val nextFocus = v.focusSearch(View.FOCUS_DOWN)
        // Only a next field below that is an AppCompatEditText takes focus; otherwise the action
        // stays unhandled and the default handling runs.
        if (nextFocus != null && nextFocus is AppCompatEditText) {
            nextFocus.requestFocus(View.FOCUS_DOWN)
            handled = true
        }
        handled
    }
}
