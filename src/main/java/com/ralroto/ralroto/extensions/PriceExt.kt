package com.ralroto.ralroto.extensions

import java.text.NumberFormat
import java.util.Locale

/**
 * Extension method that formats a [Double] or [Int] currency value
 * and adds <space> ₽
 */
fun Number.getFormattedRubPrice() : String {
    // The Russian locale groups with a space and uses a comma decimal, e.g. 1234.5 gives "1 234,5
    // ₽".
    val formatter = NumberFormat.getNumberInstance(Locale("ru", "RU"))
    return formatter.format(this) + " ₽"
}
