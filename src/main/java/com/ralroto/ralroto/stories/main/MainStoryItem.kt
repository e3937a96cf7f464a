package com.ralroto.ralroto.stories.main

/**
 * Row state for the main story list; isOpened is never null.
 */
data class MainStoryItem(
    val id: String,
    val title: String,
    val isOpened: Boolean
)
