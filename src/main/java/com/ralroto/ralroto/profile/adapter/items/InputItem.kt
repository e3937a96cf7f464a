/*
 * Describes one text input row: id and hint are required, and every other setting defaults to
 * null.
 */
package com.ralroto.ralroto.profile.adapter.items

import com.ralroto.ralroto.component.edittext.error.Rule

/**
 * Because rules is an Array, the generated equals compares it by reference, not content.
 */
data class InputItem(
    val id: String,
    val hint: String,
    val inputHint: String? = null,
    val value: String? = null,
    val error: String? = null,
    val inputType: Int? = null,
    val allCaps: Boolean? = null,
    val imeOption: Int? = null,
    val domesticInput: Boolean? = null,
    val rules: Array<Rule>? = null
)
