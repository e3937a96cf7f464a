/*
 * Exposes suggested amounts as a cold Flow: each collection makes one API call on the IO
 * dispatcher and emits the whole list once.
 */
package com.ralroto.ralroto.choosecards

import com.ralroto.ralroto.data.service.ApiService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class SuggestionAmountRepository(
    private val apiService: ApiService
) {
    fun getAmounts(): Flow<List<Amount>> = flow {
        emit(apiService.getAmounts())
    }.flowOn(Dispatchers.IO)
}
