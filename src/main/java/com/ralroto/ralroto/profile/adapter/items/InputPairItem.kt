/*
 * Groups two InputItem values into one item, kept as first and second.
 */
package com.ralroto.ralroto.profile.adapter.items

data class InputPairItem(
    val first: InputItem,
    val second: InputItem,
)
