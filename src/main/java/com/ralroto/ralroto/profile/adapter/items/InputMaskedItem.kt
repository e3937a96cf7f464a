/*
 * Describes one masked input field: id, mask, hint and mask hint are required, while the other
 * fields default to null.
 */
package com.ralroto.ralroto.profile.adapter.items

import com.ralroto.ralroto.component.edittext.error.Rule

data class InputMaskedItem(
    val id: String,
    val mask: String,
    val hint: String,
    val maskHint: String,
    val value: String? = null,
    val error: String? = null,
    val inputType: Int? = null,
    val rules: Array<Rule>? = null
)
