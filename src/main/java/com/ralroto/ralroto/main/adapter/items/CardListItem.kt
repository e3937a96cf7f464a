/*
 * Adapter item that wraps a list of CardItem values as one row.
 */
package com.ralroto.ralroto.main.adapter.items

import com.ralroto.ralroto.cards.CardItem

data class CardListItem(val cards: List<CardItem>)
