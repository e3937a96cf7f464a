/*
 * Gson-serialized person name and optional country code, written under snake_case JSON keys.
 */
package com.ralroto.ralroto.cards.add

import com.google.gson.annotations.SerializedName

data class SanctionRequest(
  @SerializedName("first_name") val firstName: String,
  @SerializedName("last_name") val lastName: String,
  @SerializedName("country_code") val countryCode: String?
)
