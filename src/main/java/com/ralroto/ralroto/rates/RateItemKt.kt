@file:JvmName("RateItemKt")

package com.ralroto.ralroto.rates

import android.util.Range
import androidx.annotation.DrawableRes

/**
 * Range throws IllegalArgumentException when minAmount exceeds maxAmount, for example 5000 and
 * 100. countryCode is null when country is absent.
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
