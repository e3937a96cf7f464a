/*
 * Describes one onboarding page as resource ids: title and subtitle are required, and image,
 * background and text colour default to null.
 */
package com.ralroto.ralroto.onboarding

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class OnBoardingItem(
    @StringRes val title: Int,
    @StringRes val subTitle: Int,
    @DrawableRes val image: Int? = null,
    @ColorRes val background: Int? = null,
    @ColorRes val textColor: Int? = null
)
