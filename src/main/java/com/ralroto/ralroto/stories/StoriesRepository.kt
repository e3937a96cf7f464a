/*
 * Exposes ApiService calls as cold flows on the IO dispatcher; each collection repeats the
 * request.
 */
package com.ralroto.ralroto.stories

import com.ralroto.ralroto.data.service.ApiService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class StoriesRepository(private val api: ApiService) {

    fun getStories(): Flow<List<Story>> = flow {
        emit(api.getStories())
    }.flowOn(Dispatchers.IO)

    fun markStoryViewed(id: String): Flow<Any> = flow {
        api.markStoryViewed(StoryReadRequest(id))
        // Placeholder signals completion; emitted only if the request above returns without
        // throwing.
        emit(Any())
    }.flowOn(Dispatchers.IO)
}
