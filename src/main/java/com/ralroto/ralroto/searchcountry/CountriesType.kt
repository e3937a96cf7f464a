/*
 * Selects which of the three cached country lists a search reads.
 */
package com.ralroto.ralroto.searchcountry

enum class CountriesType { ALL, RECEIVERS, AUTH }
