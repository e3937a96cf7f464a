package com.ralroto.ralroto.searchcountry

import java.io.Serializable

/**
 * Display form of Country, adding a drawable flag resource and a prefix-visibility flag.
 */
class CountryItem(
    val id: Int,
    val name: String,
    val code: String,
    val flagUrl: String,
    val flagRes: Int,
    val phonePrefix: String,
    val showPhonePrefix: Boolean
) : Serializable
