/*
 * Handles MainStoryProgressItem entries by inflating item_main_page_story_progress; the layout
 * takes no data, so onBind stays empty and the item id only serves identity.
 */
package com.ralroto.ralroto.main.adapter.delegates

import com.ralroto.ralroto.R
import com.ralroto.ralroto.main.adapter.items.MainStoryProgressItem
import com.landazo.delegateadapter.delegate.KDelegateAdapter

class StoryProgressItemDelegate : KDelegateAdapter<MainStoryProgressItem>() {
    override fun isForViewType(item: Any): Boolean {
        return item is MainStoryProgressItem
    }

    override fun MainStoryProgressItem.getItemId(): String {
        return id
    }

    override fun getLayoutId(): Int = R.layout.item_main_page_story_progress


    override fun KDelegateAdapter.KViewHolder.onBind(item: MainStoryProgressItem) {
    }
}
