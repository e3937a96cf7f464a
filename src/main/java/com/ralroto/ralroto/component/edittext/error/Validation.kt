/*
 * Attaches rules to a TextInputLayout's edit text and checks them when focus leaves the field,
 * after each text change, and at once if the field already holds text. If there is no edit text,
 * nothing is attached.
 */
package com.ralroto.ralroto.component.edittext.error

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.google.android.material.textfield.TextInputLayout

fun TextInputLayout.addValidation(vararg rules: Rule) {
    val layout = this

    editText?.run {
        // Assigning this replaces any focus listener set earlier.
        onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (!hasFocus) {
                    layout.validate(*rules)
                }
            }
        }
        addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable?) {
                layout.validate(*rules)
            }
        })

        val length = text?.length

        if (length != null && length > 0) {
            layout.validate(*rules)
        }
    }
}

private fun TextInputLayout.validate(vararg rules: Rule){
    // Rules run in order. Each passing rule clears the error, and the first failing rule shows its
    // message and stops the loop. With no rules, the error is left untouched.
    for (rule in rules) {
        if (!rule.validate(editText?.text.toString())) {
            error = resources.getString(rule.errorRes)
            break
        }
        error = null
    }
}
