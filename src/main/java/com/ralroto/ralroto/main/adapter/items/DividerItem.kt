/*
 * Adapter item that pairs an id with a type string for a divider.
 */
package com.ralroto.ralroto.main.adapter.items

data class DividerItem(
    val id: String,
    val type: String
)
