package com.ralroto.ralroto.profile

import com.google.gson.annotations.SerializedName
import com.ralroto.ralroto.searchcountry.Country

/**
 * The user's profile (v1/users/profile).
 */
data class Profile(
    @SerializedName("full_name") val fullName: String,
    @SerializedName("email") val email: String,
    @SerializedName("country") val country: Country,
    @SerializedName("city") val city: String,
    @SerializedName("zip_code") val zipCode: String,
    @SerializedName("address") val address: String,
    @SerializedName("has_payments") val hasPayments: Boolean
)
