/*
 * Holds one story as parsed from JSON by Gson, each field bound to its key through SerializedName,
 * with nullable fields allowed to be absent.
 */
package com.ralroto.ralroto.stories

import com.google.gson.annotations.SerializedName

/**
 * The JSON key short_description lands in subtitle.
 */
data class Story(
    @SerializedName("id") val id: String,
    @SerializedName("story_type") val storyType: String?,
    @SerializedName("title") val title: String,
    @SerializedName("short_description") val subtitle: String,
    @SerializedName("description") val description: String? = null,
    @SerializedName("url") val url: String? = null,
    @SerializedName("image") val image: String,
    @SerializedName("read") val read: Boolean? = null,
)
