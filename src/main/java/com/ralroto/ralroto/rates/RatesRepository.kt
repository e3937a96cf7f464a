/*
 * Fetches rates from the API as a one-value flow run on the IO dispatcher, keeping a copy in
 * memory for lookups by id.
 */
package com.ralroto.ralroto.rates

import com.ralroto.ralroto.data.service.ApiService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class RatesRepository(private val apiService: ApiService) {

    // Cache of the last rates fetched from the API
    private val localRates = mutableListOf<Rate>()

    fun getRates(): Flow<List<Rate>> = flow {
        val result = apiService.getRates()
        localRates.clear()
        localRates.addAll(result)
        emit(result)
    }.flowOn(Dispatchers.IO)

    /**
     * Null until a getRates flow has been collected, or when no cached rate has this id.
     */
    fun getLocalRateById(id: Int) = localRates.firstOrNull { it.id == id }
}
