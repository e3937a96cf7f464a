/*
 * Pairs an icon's name and Int reference with its selection flag.
 */
package com.ralroto.ralroto.transactions.choose_icon

data class IconItem(
    val name: String,
    val icon: Int,
    val isSelected: Boolean = false
)
