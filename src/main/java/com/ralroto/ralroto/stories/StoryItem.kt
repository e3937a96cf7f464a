package com.ralroto.ralroto.stories

/**
 * mapToStoryItem sets showAction only when both actionText and actionIcon are non-null.
 */
data class StoryItem(
    val id: String,
    val image: String,
    val title: String,
    val subTitle: String,
    val description: String?,
    val link: String?,
    val actionText: String?,
    val actionIcon: Int?,
    val showAction: Boolean,
)
