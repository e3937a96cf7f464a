/*
 * Accepts two words with one space between them: at least two letters or dots, then at least two
 * letters. Null fails.
 */
package com.ralroto.ralroto.component.edittext.error

import com.ralroto.ralroto.R
import kotlin.text.Regex

class FullNameRule : Rule(R.string.invalid_full_name) {
    private val regex = Regex("^[a-zA-Z.]{2,} [a-zA-Z]{2,}+$")
    override fun validate(value: String?): Boolean {
        return value?.let { data ->
            regex.matches(data)
        } ?: false
    }
}
