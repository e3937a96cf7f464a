/*
 * Serves country lists filtered by name and keeps one in-memory cache for each CountriesType. A
 * list is fetched from ApiService on the first collection that finds its cache empty. Later
 * searches only filter the cached list. cleanData empties all three caches, so the next
 * collections fetch again.
 */
package com.ralroto.ralroto.searchcountry

import com.ralroto.ralroto.data.service.ApiService
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class CountryRepository(private val apiService: ApiService) {

    private val allCountries = mutableListOf<Country>()
    private val receiverCountries = mutableListOf<Country>()
    private val authCountries = mutableListOf<Country>()

    /**
     * Nothing is fetched until the returned flow is collected, and each collection emits exactly
     * one list.
     */
    fun getCountries(type: CountriesType, text: String): Flow<List<Country>> {
        return when (type) {
            CountriesType.RECEIVERS -> getReceiverCountries(text)
            CountriesType.ALL -> getAllCountries(text)
            CountriesType.AUTH -> getAuthCountries(text)
        }
    }

    private fun getAllCountries(text: String): Flow<List<Country>> = flow {
        // Fetches only while the cache is empty; a null body or empty list leaves it empty, so the
        // next collection fetches again. Two collections fetching at once leave one copy.
        if (allCountries.isEmpty()) apiService.getCountries().body()?.let { allCountries.clear(); allCountries.addAll(it) }
        // For example, the text "fr" with Spain and France cached emits only France.
        emit(allCountries.filterByName(text))
    }

    /**
     * Uses the same fetch-once rule as getAllCountries, against the receivers endpoint.
     */
    private fun getReceiverCountries(text: String): Flow<List<Country>> = flow {
        if (receiverCountries.isEmpty()) apiService.getReceiverCountries().body()?.let { receiverCountries.clear(); receiverCountries.addAll(it) }
        emit(receiverCountries.filterByName(text))
    }

    private fun getAuthCountries(text: String): Flow<List<Country>> = flow {
        if (authCountries.isEmpty()) apiService.getAuthCountries().body()?.let { authCountries.clear(); authCountries.addAll(it) }
        emit(authCountries.filterByName(text))
    }

    fun cleanData() {
        allCountries.clear()
        receiverCountries.clear()
        authCountries.clear()
    }
}
