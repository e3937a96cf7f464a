package com.ralroto.ralroto.cards.data

/**
 * Lower case, as the name is what the server gets (card_kind).
 */
@Suppress("EnumEntryName")
enum class CardKind { sender, recipient }
