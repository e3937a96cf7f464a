/*
 * Request body sent to the profile update; each field maps to the JSON key named in its
 * annotation.
 */
package com.ralroto.ralroto.registration

import com.google.gson.annotations.SerializedName

data class RegistrationRequest(
    @SerializedName("full_name") val fullName: String,
    @SerializedName("email") val email: String,
    @SerializedName("country_id") val countryId: Int,
    @SerializedName("city") val city: String,
    @SerializedName("zip_code") val zipCode: String,
    @SerializedName("address") val address: String
)
