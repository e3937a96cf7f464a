/*
 * Holds a hint and a phone string, both required and non-null.
 */
package com.ralroto.ralroto.profile.adapter.items

data class PhoneChangeItem(
    val hint: String,
    val phone: String,
)
