/*
 * Holds the optional storyId navigation argument and moves it into and out of a Bundle under the
 * "storyId" key, using this class's class loader when reading.
 */
package com.ralroto.ralroto.stories

import android.os.Bundle
import androidx.navigation.NavArgs

data class StoriesFragmentArgs(val storyId: String? = null) : NavArgs {

    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("storyId", this.storyId)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): StoriesFragmentArgs {
            bundle.classLoader = StoriesFragmentArgs::class.java.classLoader
            val __storyId : String?
            if (bundle.containsKey("storyId")) {
                __storyId = bundle.getString("storyId")
            } else {
                __storyId = null
            }
            return StoriesFragmentArgs(__storyId)
        }
    }
}
