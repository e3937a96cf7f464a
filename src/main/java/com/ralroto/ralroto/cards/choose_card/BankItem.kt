/*
 * Parcelable bank record, generated by kotlinx.parcelize, so it can be passed through Bundles and
 * arguments.
 */
package com.ralroto.ralroto.cards.choose_card

import android.os.Parcelable

@kotlinx.parcelize.Parcelize
data class BankItem(
    val id: String,
    val name: String,
    val alias: String,
    val color: Int,
    val logo: String,
    val iconLight: String,
    val iconDark: String
) : Parcelable
