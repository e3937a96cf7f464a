/*
 * Pairs a field id with a nullable value and a mask-filled flag.
 */
package com.ralroto.ralroto.profile.adapter.items

data class InputMaskedValue(val id: String, val value: String?, val maskFilled: Boolean)
