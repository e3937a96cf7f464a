package com.ralroto.ralroto.rates

import android.util.Range

/**
 * Row model for the rates list. isAvailable is its only mutable field.
 */
data class RateItem(
    val id: Int,
    val title: String,
    val commission: String,
    val amountRange: Range<Int>,
    val delivery: String,
    val flagRes: Int,
    val countryCode: String?,
    val commissionDetails: String,
    val deliveryDetails: String,
    var isAvailable: Boolean
)
