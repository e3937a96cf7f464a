/*
 * Keeps the user's current profile by pushing fetched profiles and successfully updated ones into
 * one conflated channel, which local observers read as a flow. The network calls run on the IO
 * dispatcher, and a profile is published only after a response body arrives or an update succeeds.
 */
package com.ralroto.ralroto.profile

import com.ralroto.ralroto.data.service.ApiService
import com.ralroto.ralroto.registration.RegistrationRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ConflatedBroadcastChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import retrofit2.HttpException

class ProfileRepository(private val api: ApiService) {

    /**
     * Holds only the latest profile, so a new subscriber receives it at once.
     */
    private val channelChangeProfile: ConflatedBroadcastChannel<Profile> = ConflatedBroadcastChannel()

    fun getLocalProfile(): Flow<Profile> =
        channelChangeProfile.asFlow().distinctUntilChanged()

    fun getProfile(): Flow<Profile> =
        flow {
            // A null body emits nothing and completes without error.
            api.getProfile().body()?.let {
                channelChangeProfile.send(it)
                emit(it)
            }
        }.flowOn(Dispatchers.IO)

    fun updateProfile(profile: Profile): Flow<Any> =
        flow {
            val response = api.updateProfile(profile.toRegRequest())
            if (response.isSuccessful) {
                channelChangeProfile.send(profile)
            }
            // A failed update throws before emitting, and the channel keeps the previous profile.
            if (!response.isSuccessful) throw HttpException(response)
            emit(Any())
        }.flowOn(Dispatchers.IO)

    private fun Profile.toRegRequest(): RegistrationRequest =
        RegistrationRequest(
            fullName, email, country.id, city, zipCode, address
        )
}
