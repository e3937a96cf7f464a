// Stand-in for MaskedTextChangedListener of redmadrobot's input-mask-android, which no registry
// here serves. Written from the app's calls: installOn(editText, primaryFormat, valueListener),
// ValueListener, placeholder() and rightToLeft. It knows the mask syntax the app passes: "[0...]"
// digit slots, anything outside brackets a literal ("[00]/[00]", "[0000] [0000] [0000] [0000]",
// "[000] [000] [000]₽" filled from the right).
package com.redmadrobot.inputmask

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

class MaskedTextChangedListener(
    private val primaryFormat: String,
    private val field: EditText,
    private val valueListener: ValueListener? = null
) : TextWatcher {

    fun interface ValueListener {
        fun onTextChanged(maskFilled: Boolean, extractedValue: String, formattedText: String)
    }

    /** Fills the digit slots from the end of the mask, as for amounts. */
    var rightToLeft = false

    private var isFormatting = false

    // Each element is a digit slot (null) or a literal character.
    private val elements: List<Char?> = parse(primaryFormat)

    /** The mask with a 0 in each slot, to show as a hint. */
    fun placeholder(): String = elements.joinToString("") { (it ?: '0').toString() }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(edit: Editable?) {
        if (isFormatting || edit == null) return
        val digits = edit.filter { it.isDigit() }.take(elements.count { it == null }).toString()
        val formatted = format(digits)
        if (edit.toString() != formatted) {
            isFormatting = true
            edit.replace(0, edit.length, formatted)
            isFormatting = false
            // The cursor goes after the last digit, so a deletion removes a digit, not a literal.
            field.setSelection(formatted.indexOfLast { it.isDigit() } + 1)
        }
        valueListener?.onTextChanged(digits.length == elements.count { it == null }, digits, formatted)
    }

    // Literals are written only while digits remain to follow them.
    private fun format(digits: String): String {
        val mask = if (rightToLeft) elements.asReversed() else elements
        val input = if (rightToLeft) digits.reversed() else digits
        val result = StringBuilder()
        var next = 0
        for (element in mask) {
            if (next == input.length) break
            if (element == null) result.append(input[next++]) else result.append(element)
        }
        return if (rightToLeft) result.reverse().toString() else result.toString()
    }

    companion object {

        fun installOn(
            editText: EditText,
            primaryFormat: String,
            valueListener: ValueListener? = null
        ): MaskedTextChangedListener {
            val listener = MaskedTextChangedListener(primaryFormat, editText, valueListener)
            editText.addTextChangedListener(listener)
            return listener
        }

        private fun parse(format: String): List<Char?> {
            val elements = mutableListOf<Char?>()
            var inSlots = false
            for (char in format) {
                when {
                    char == '[' -> inSlots = true
                    char == ']' -> inSlots = false
                    inSlots -> elements.add(null)
                    else -> elements.add(char)
                }
            }
            return elements
        }
    }
}
