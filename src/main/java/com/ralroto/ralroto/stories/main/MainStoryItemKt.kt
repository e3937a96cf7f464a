@file:JvmName("MainStoryItemKt")

package com.ralroto.ralroto.stories.main

import com.ralroto.ralroto.stories.Story

/**
 * A story whose read flag is null counts as not opened.
 */
fun Story.mapToItem(): MainStoryItem = MainStoryItem(id = id, title = title, isOpened = read ?: false)
