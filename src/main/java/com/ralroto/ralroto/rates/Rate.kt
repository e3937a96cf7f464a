/*
 * Gson-mapped rate record: each field is filled from the JSON key in its SerializedName
 * annotation, and mapToItem turns the record into a RateItem for display.
 */
package com.ralroto.ralroto.rates

import com.ralroto.ralroto.searchcountry.Country
import com.google.gson.annotations.SerializedName

/**
 * country is the only nullable field; mapToItem reads just its code, so a missing country gives a
 * null countryCode.
 */
data class Rate(
        @SerializedName("id")
        val id: Int,
        @SerializedName("title")
        val title: String,
        @SerializedName("commission")
        val commission: String,
        @SerializedName("min_amount")
        val minAmount: Int,
        @SerializedName("max_amount")
        val maxAmount: Int,
        @SerializedName("delivery")
        val delivery: String,
        @SerializedName("country")
        val country: Country?,
        @SerializedName("commission_details")
        val commissionDetails: String,
        @SerializedName("delivery_details")
        val deliveryDetails: String,
        @SerializedName("is_available")
        val isAvailable: Boolean
)
