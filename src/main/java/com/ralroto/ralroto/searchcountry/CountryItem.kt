/*
 * Pairs the Country fields with the display data a list row needs, a flag resource and a prefix
 * switch. Converting back to a Country drops those two.
 */
package com.ralroto.ralroto.searchcountry

import java.io.Serializable

class CountryItem(
    val id: Int,
    val name: String,
    val code: String,
    val flagUrl: String,
    val flagRes: Int,
    val phonePrefix: String,
    val showPhonePrefix: Boolean
) : Serializable

fun Country.mapToItem(
    flagRes: Int,
    showPhonePrefix: Boolean = false
) = CountryItem(
    id,
    name,
    code,
    flagUrl,
    flagRes,
    phonePrefix,
    showPhonePrefix
)

fun CountryItem.toCountry() =
    Country(id, name, code, flagUrl, phonePrefix)
