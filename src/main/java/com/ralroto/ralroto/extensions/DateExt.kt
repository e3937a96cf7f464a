/*
 * Formats and parses dates with English-locale patterns and checks card expiry dates given as
 * MM/yy or MMyy. The time, date and card formatters are shared file-level instances. A pattern
 * passed to getFormattedDate or toDate gets a new formatter instead. Parse failures come back as
 * null rather than throwing.
 */
package com.ralroto.ralroto.extensions

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

private const val SECONDS_IN_MINUTE: Int = 60
private const val MILLISECONDS_IN_SECOND = 1000
private const val MAX_MONTH = 12

const val NUMBER_DATE_FORMATTER = "dd.MM.yyyy"

private val timeFormatter = SimpleDateFormat("HH:mm", Locale.ENGLISH)
private val dateFormatter = SimpleDateFormat("MMM d, yyyy", Locale.ENGLISH)
private val cardDateFormatter = SimpleDateFormat("MMyy", Locale.ENGLISH)

fun Date.getFormattedTime(): String = timeFormatter.format(this)

fun Date.getFormattedDate(pattern: String? = null): String {
    val formatter = if (pattern != null) {
        SimpleDateFormat(pattern, Locale.ENGLISH)
    } else {
        dateFormatter
    }

    return formatter.format(this)
}

fun String.toCardDate() : Date? {
    return try {
        // Strips the slash so that "08/27" parses with MMyy as August 2027.
        cardDateFormatter.parse(this.replace("/", ""))
    } catch (e: ParseException) {
        null
    }
}

fun String.toDate(format: String) : Date? {
    val formatter = SimpleDateFormat(format, Locale.ENGLISH)
    return try {
        formatter.parse(this)
    } catch (e: ParseException) {
        null
    }
}

fun String.expireCardDate() : Boolean {
    // Non-numeric first two characters or a month above 12 count as expired, e.g. "13/25".
    val month = this.substring(0, 2).toIntOrNull() ?: return true
    return if (month <= MAX_MONTH) {
        val date = this.toCardDate() ?: return true
        // The parsed date is the first day of that month; a card stays valid through its month, so
        // it counts as expired only when that day lies before the first day of the current month.
        date.before(cardDateFormatter.parse(cardDateFormatter.format(Date())))
    } else {
        true
    }
}

fun getTimeOffset() : Int {
    val cal = Calendar.getInstance()
    val offset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)
    // Zone plus daylight offset in milliseconds converted to minutes, e.g. 10 800 000 ms for UTC+3
    // gives 180.
    return offset / (SECONDS_IN_MINUTE * MILLISECONDS_IN_SECOND)
}
