/*
 * Wraps the commission API call in a cold Flow that builds one CommissionRequest and emits the
 * single Commission it returns, with the call moved to the IO dispatcher.
 */
package com.ralroto.ralroto.choosecards

import com.ralroto.ralroto.data.service.ApiService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class CommissionRepository(
    private val apiService: ApiService
) {
    // A PAN is only sent when the matching card id is absent.
    fun getCommission(
        senderPan: String? = null,
        receiverPan: String? = null,
        senderCardId: Int? = null,
        receiverCardId: Int? = null,
        amount: Int
    ): Flow<Commission> = flow {
        // The request runs again on every collection; for example, senderCardId 5 with a sender
        // PAN sends a null PAN and id 5, while a null id lets the PAN through.
        emit(
            apiService.getCommission(
                CommissionRequest(
                    if (senderCardId == null) senderPan else null,
                    if (receiverCardId == null) receiverPan else null,
                    senderCardId,
                    receiverCardId,
                    amount
                )
            )
        )
    }.flowOn(Dispatchers.IO)
}
