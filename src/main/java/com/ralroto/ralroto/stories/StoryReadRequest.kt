/*
 * Request body naming a story by id, serialized by Gson under the key story_id.
 */
package com.ralroto.ralroto.stories

import com.google.gson.annotations.SerializedName

data class StoryReadRequest(
    @SerializedName(
        "story_id",
    )
    val id: String,
)
