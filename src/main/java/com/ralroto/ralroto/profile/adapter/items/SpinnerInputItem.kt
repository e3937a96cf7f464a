/*
 * Describes a spinner input by id and hint, with value and error defaulting to null.
 */
package com.ralroto.ralroto.profile.adapter.items

data class SpinnerInputItem(
    val id: String,
    val hint: String,
    val value: String? = null,
    val error: String? = null,
)
