/*
 * Adapter item holding only an id, matched by StoryProgressItemDelegate.
 */
package com.ralroto.ralroto.main.adapter.items

data class MainStoryProgressItem(val id: String)
