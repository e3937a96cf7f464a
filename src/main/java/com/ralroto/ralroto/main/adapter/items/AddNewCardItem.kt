/*
 * Adapter item that carries only an id for list identity.
 */
package com.ralroto.ralroto.main.adapter.items

data class AddNewCardItem(val id: String)
