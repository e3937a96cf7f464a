/*
 * Holds one menu row's data; a null icon or value hides that view.
 */
package com.ralroto.ralroto.menu.adapter.items

import androidx.annotation.DrawableRes

data class MenuItem(
    val id: String,
    val title: String,
    @DrawableRes val icon: Int? = null,
    val value: String? = null,
    val hasNotification: Boolean = false
)
