/*
 * Holds the stories of one page and the index to open first.
 */
package com.ralroto.ralroto.stories

data class StoryPageItem(
    val stories: List<StoryItem>,
    val startIndex: Int,
)
