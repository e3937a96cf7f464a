/*
 * Converts a stored favourite transaction into a display item. The mapper copies the id and name,
 * formats both card numbers with getFilteredCardNumber, and turns the stored icon name into a
 * drawable resource through mapToIconRes.
 */
package com.ralroto.ralroto.transactions

import com.ralroto.ralroto.R
import com.ralroto.ralroto.extensions.getFilteredCardNumber
import com.ralroto.ralroto.transactions.data.FavoriteTransaction

/**
 * icon holds a drawable resource id rather than the stored icon name, so a view can use it
 * directly.
 */
data class FavoriteTransactionItem(
    val id: String,
    val icon: Int,
    val title: String?,
    val fromCard: String,
    val toCard: String,
)

fun FavoriteTransaction.mapToFavoriteItem(): FavoriteTransactionItem {
    return FavoriteTransactionItem(
        id = id,
        icon = icon.mapToIconRes(),
        title = name,
        fromCard = cardSender.number.getFilteredCardNumber(),
        toCard = cardRecipient.number.getFilteredCardNumber()
    )
}

/**
 * The receiver is nullable, so a missing icon name goes straight to the else branch. Matching is
 * exact and case-sensitive, so "Bank" gets the card icon.
 */
fun String?.mapToIconRes(): Int = when (this) {
    "dark-mood" -> R.drawable.ic_dark_mood
    "money-bill" -> R.drawable.ic_money_bill
    "layers" -> R.drawable.ic_layers
    "shield" -> R.drawable.ic_shield
    "airplane" -> R.drawable.ic_airplane
    "light-mood" -> R.drawable.ic_light_mood
    "tag" -> R.drawable.ic_tag
    "bank" -> R.drawable.ic_bank
    "bolt" -> R.drawable.ic_bolt
    "home" -> R.drawable.ic_home
    "love" -> R.drawable.ic_fav_love
    "flame" -> R.drawable.ic_flame
    "globe" -> R.drawable.ic_globe
    "macro" -> R.drawable.ic_macro
    // Unknown or missing icon names fall back to the card icon
    else -> R.drawable.ic_credit_card
}
