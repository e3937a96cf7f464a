/*
 * Body sent to edit a saved card. Only name is required, and the country is given by its numeric
 * id rather than as a Country object.
 */
package com.ralroto.ralroto.cards.data

import com.google.gson.annotations.SerializedName

data class EditCardRequest(
    @SerializedName("name") val name: String,
    @SerializedName("country_id") val countryId: Int?,
    @SerializedName("city") val city: String?,
    @SerializedName("address") val address: String?,
    @SerializedName("zip_code") val zipCode: String?,
    @SerializedName("document_type") val documentType: String?,
    @SerializedName("document_number") val documentNumber: String?
)
