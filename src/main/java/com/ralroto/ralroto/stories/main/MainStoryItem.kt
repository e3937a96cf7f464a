/*
 * Maps a Story to a list row, treating a null read flag as not opened.
 */
package com.ralroto.ralroto.stories.main

import com.ralroto.ralroto.stories.Story

data class MainStoryItem(
    val id: String,
    val title: String,
    val isOpened: Boolean
)

fun Story.mapToItem(): MainStoryItem = MainStoryItem(id = id, title = title, isOpened = read ?: false)
