package com.ralroto.ralroto.profile.adapter.delegates

import android.text.InputFilter
import android.text.Spanned
import java.util.regex.Pattern

class DomesticInputFilter : InputFilter {

    private companion object {
        /**
         * The whole inserted chunk must match: a run of letters/digits, or exactly one listed
         * symbol, so pasting "ab," is dropped.
         */
        private const val REGEX: String = "([a-zA-Z0-9])+|[ \"*,-./:;=_]"
    }

    private val pattern = Pattern.compile(REGEX)

    // Drops the inserted text unless it is Latin letters/digits or a single allowed symbol
    override fun filter(
        source: CharSequence?,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
    ): CharSequence? = if (!pattern.matcher(source).matches()) "" else null
}
