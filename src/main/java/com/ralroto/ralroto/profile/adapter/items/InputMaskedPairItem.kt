/*
 * Groups two masked input descriptions so they travel as one item.
 */
package com.ralroto.ralroto.profile.adapter.items

data class InputMaskedPairItem(
    val first: InputMaskedItem,
    val second: InputMaskedItem,
)
