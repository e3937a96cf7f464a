/*
 * String helpers for input validation, hashing, card-number formatting, HTML parsing and mapping
 * document ids to localized names. Card checks use the Luhn rule on the digits after spaces are
 * removed.
 */
package com.ralroto.ralroto.extensions

import android.os.Build
import android.text.Html
import android.text.Spanned
import android.util.Patterns

import com.ralroto.ralroto.R
import com.ralroto.ralroto.core.StringsProvider

import java.security.MessageDigest

/**
 * Returns null for null, empty or whitespace-only input; otherwise it returns the original,
 * untrimmed string.
 */
fun String?.nonEmptyStringOrNull(): String? = takeUnless { it?.trim().isNullOrEmpty() }

fun String.isEmailValid(): Boolean {
    return isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(this).matches()
}

fun String.sha256(): String = hashString(this, "SHA-256")

// Digest of the UTF-8 bytes as a lowercase hex string
private fun hashString(input: String, algorithm: String): String {
    return MessageDigest
        .getInstance(algorithm)
        .digest(input.toByteArray())
        .fold("", { str, it -> str + "%02x".format(it) })
}

fun String.getBin(): String {
    // Needs at least six characters; a shorter string throws StringIndexOutOfBoundsException.
    return substring(0, 6)
}

fun String.getFilteredCardNumber(): String {
    // If the string has fewer than four characters, takeLast returns all of it.
    return "** ${takeLast(4)}"
}

// Luhn checksum
fun String.isValidCardNumber(): Boolean {
    var isValid = false
    // Only spaces are removed; any other non-digit character makes the check return false.
    val trim = replace(" ", "")
    if (trim.length < 2) {
        return false
    }
    val rev = trim.reversed()
    val cardMap: MutableList<Int> = mutableListOf()
    for (i in rev.indices) {
        val digit = rev[i]
        if (!digit.isDigit()) {
            return false
        }
        val numDigit: Int = digit.toString().toInt()
        // Because the string is reversed, odd indices are every second digit counting from the
        // right, and only those are doubled.
        cardMap.add(if (i % 2 != 0) numDigit * 2 else numDigit)
    }
    val nCardMap: MutableList<Int> = mutableListOf()
    for (value in cardMap) {
        // Subtracting 9 equals summing the digits of a doubled value, for example 8 doubled gives
        // 16, which becomes 7.
        if (value > 9) {
            nCardMap.add(value - 9)
        } else {
            nCardMap.add(value)
        }
    }

    if (nCardMap.sum() % 10 == 0) {
        isValid = true
    }
    return isValid
}

fun String.fromHtml(): Spanned {
    // From API 24, legacy mode is passed explicitly; older versions use the single-argument
    // overload.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)
    } else {
        Html.fromHtml(this)
    }
}

/**
 * Ids "1" to "4" map to localized document names; any other string yields an empty string.
 */
fun String.getDocumentNameById(strings: StringsProvider): String =
    when (this) {
        "1" -> {
            strings.getString(R.string.passport)
        }

        "2" -> {
            strings.getString(R.string.driver_license)
        }

        "3" -> {
            strings.getString(R.string.social_insurance_number)
        }

        "4" -> {
            strings.getString(R.string.inn)
        }

        else -> {
            ""
        }
    }
