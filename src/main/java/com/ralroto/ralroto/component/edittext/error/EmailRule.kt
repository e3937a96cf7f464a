/*
 * Accepts a non-empty string that matches Patterns.EMAIL_ADDRESS. Null or empty input fails.
 */
package com.ralroto.ralroto.component.edittext.error

import android.util.Patterns
import com.ralroto.ralroto.R

class EmailRule : Rule(R.string.invalid_email) {
    override fun validate(value: String?): Boolean {
        return value?.length?.let { length ->
            length > 0 && Patterns.EMAIL_ADDRESS.matcher(value.toString()).matches()
        } ?: false
    }
}
