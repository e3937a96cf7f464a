/*
 * Holds a title with an optional subtitle that defaults to null.
 */
package com.ralroto.ralroto.core.adapter.items

data class TitleItem(
    val title: String,
    val subtitle: String? = null,
)
