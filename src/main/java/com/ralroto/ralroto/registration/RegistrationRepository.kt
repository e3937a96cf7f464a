/*
 * Wraps the profile update call in a cold flow that emits once on success.
 */
package com.ralroto.ralroto.registration

import com.ralroto.ralroto.data.local.UserInfo
import com.ralroto.ralroto.data.service.ApiService
import kotlinx.coroutines.flow.flow
import retrofit2.HttpException

class RegistrationRepository(private val apiService: ApiService) {

    fun registerUser(
        request: RegistrationRequest
    ) = flow {
        val response = apiService.updateProfile(request)
        if (!response.isSuccessful) throw HttpException(response)
        // Reached only after a successful response; a failed one throws first.
        UserInfo.isProfileFilled = true
        emit(Unit)
    }

}
