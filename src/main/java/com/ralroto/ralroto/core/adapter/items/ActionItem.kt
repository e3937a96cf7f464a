/*
 * Groups up to three actions; only the left one is required.
 */
package com.ralroto.ralroto.core.adapter.items

data class ActionItem(
    val leftAction: ActionDetailItem,
    val centerAction: ActionDetailItem? = null,
    val rightAction: ActionDetailItem? = null,
)
