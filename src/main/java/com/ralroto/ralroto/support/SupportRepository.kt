/*
 * Wraps the support API calls in cold flows that run on the IO dispatcher. It keeps the latest
 * fetched topic list and the selected topic in conflated channels, which callers read as flows.
 */
package com.ralroto.ralroto.support

import com.ralroto.ralroto.data.service.ApiService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ConflatedBroadcastChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import retrofit2.HttpException

class SupportRepository(private val api: ApiService) {
    /**
     * Holds only the newest list, and each new collector of getLocalSupportTopics receives that
     * list first.
     */
    private val channelTopics = ConflatedBroadcastChannel<List<SupportTopic>>()
    private val channelSelectedTopic = ConflatedBroadcastChannel<SupportTopic>()

    fun getLocalSupportTopics() = channelTopics.asFlow().distinctUntilChanged()

    fun getSelectedTopic() = channelSelectedTopic.asFlow().distinctUntilChanged()

    suspend fun setSelectedTopic(topic: SupportTopic) = channelSelectedTopic.send(topic)

    fun getSupportTopics(): Flow<List<SupportTopic>> = flow {
        val result = api.getSupportTopics()
        // Caches the list before emitting it, so getLocalSupportTopics collectors also receive it.
        channelTopics.send(result)
        emit(result)
    }.flowOn(Dispatchers.IO)

    fun sendSupportMessage(supportRequest: SupportRequest) = flow<Any> {
        val result = api.sendSupportMessage(supportRequest)
        // A response outside 200..299 is thrown to the collector as HttpException instead of being
        // emitted.
        if (!result.isSuccessful) throw HttpException(result)
        emit(result)
    }.flowOn(Dispatchers.IO)
}
