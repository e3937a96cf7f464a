/*
 * Turns a parsed Story into the display model the list binds, picking an optional action label and
 * icon from the text fields that are present.
 */
package com.ralroto.ralroto.stories

import com.ralroto.ralroto.R
import com.ralroto.ralroto.core.StringsProvider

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

fun Story.mapToStoryItem(stringsProvider: StringsProvider): StoryItem {
    /**
     * Description wins over url: with both non-empty the item gets read_more and the up-right
     * arrow; with neither, both action values are null.
     */
    val (actionText, actionIcon) = when {
        !description.isNullOrEmpty() -> Pair(
            first = stringsProvider.getString(R.string.read_more),
            second = R.drawable.ic_arrow_up_right
        )

        !url.isNullOrEmpty() -> Pair(
            first = stringsProvider.getString(R.string.show_more),
            second = R.drawable.ic_arrow_down
        )
        else -> {
            Pair(null, null)
        }
    }

    /**
     * showAction is true only when both the text and the icon are non-null, which needs one of the
     * two branches above to match.
     */
    return StoryItem(
        id = id,
        image = image,
        title = title,
        subTitle = subtitle,
        description = description,
        link = url,
        actionText = actionText,
        actionIcon = actionIcon,
        showAction = actionText != null && actionIcon != null
    )
}
