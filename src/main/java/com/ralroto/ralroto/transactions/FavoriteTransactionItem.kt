package com.ralroto.ralroto.transactions

/**
 * Display model for a saved favourite. icon holds a drawable resource id, and title may be null.
 */
data class FavoriteTransactionItem(
    val id: String,
    val icon: Int,
    val title: String?,
    val fromCard: String,
    val toCard: String,
)
