/*
 * Describes one action by id, title and drawable resource icon.
 */
package com.ralroto.ralroto.core.adapter.items

import androidx.annotation.DrawableRes

data class ActionDetailItem(
    val id: String,
    val title: String,
    @DrawableRes val icon: Int,
)
