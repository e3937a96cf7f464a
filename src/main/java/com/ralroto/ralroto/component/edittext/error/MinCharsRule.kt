/*
 * Passes when the trimmed text has at least minChars characters. With minChars 3, " ab " fails.
 */
package com.ralroto.ralroto.component.edittext.error

import com.ralroto.ralroto.R

class MinCharsRule(private val minChars: Int) : Rule(R.string.invalid_value) {
    override fun validate(value: String?): Boolean {
        return value?.run {
            trim().length > minChars - 1
        } ?: false
    }
}
