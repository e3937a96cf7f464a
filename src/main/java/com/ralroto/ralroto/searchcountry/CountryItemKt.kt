@file:JvmName("CountryItemKt")

package com.ralroto.ralroto.searchcountry

/**
 * The phone prefix is hidden unless the caller asks to show it.
 */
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

/**
 * Drops flagRes and showPhonePrefix, which Country does not carry.
 */
fun CountryItem.toCountry() =
    Country(id, name, code, flagUrl, phonePrefix)
