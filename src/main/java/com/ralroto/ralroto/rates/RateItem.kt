/*
 * Display model for one rate, built from a Rate by mapToItem, which folds the minimum and maximum
 * amounts into one Range and adds a flag drawable from the caller.
 */
package com.ralroto.ralroto.rates

import android.util.Range
import androidx.annotation.DrawableRes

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

/**
 * Range rejects a lower bound above the upper, so a minAmount greater than maxAmount throws here.
 */
fun Rate.mapToItem(@DrawableRes flagRes: Int) = RateItem(
    id = id,
    title = title,
    commission = commission,
    amountRange = Range(minAmount, maxAmount),
    delivery = delivery,
    flagRes = flagRes,
    countryCode = country?.code,
    commissionDetails = commissionDetails,
    deliveryDetails = deliveryDetails,
    isAvailable = isAvailable
)
