/*
 * Closed set of adapter items that each carry a position; TitleItem defaults it to 0 and not
 * loading, while StoryListItem needs one explicitly.
 */
package com.ralroto.ralroto.main.adapter.items

sealed class ItemWithPosition {
    abstract val position: Int
    data class TitleItem(
        val id: String,
        val title: String,
        val expandTitle: String?,
        val isLoading: Boolean = false,
        override val position: Int = 0
    ) : ItemWithPosition()

    data class StoryListItem(
        val stories: List<Any>,
        override val position: Int
    ) : ItemWithPosition()
}
