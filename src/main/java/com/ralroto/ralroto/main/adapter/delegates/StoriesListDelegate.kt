/*
 * Renders a StoryListItem as a horizontal, start-snapping row of stories inside the outer list. A
 * lazily built inner adapter routes each entry to StoryItemDelegate or StoryProgressItemDelegate,
 * and onBind only swaps the item's stories into it. Story taps go from the inner delegate straight
 * to onMainStoryClick with the story id.
 */
package com.ralroto.ralroto.main.adapter.delegates

import android.view.Gravity
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralroto.ralroto.R
import com.ralroto.ralroto.main.adapter.items.ItemWithPosition.StoryListItem
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper
import com.landazo.delegateadapter.delegate.CompositeDelegateAdapter
import com.landazo.delegateadapter.delegate.KDelegateAdapter

class StoriesListDelegate(
    private val onMainStoryClick: (id: String) -> Unit
) : KDelegateAdapter<StoryListItem>() {

    /**
     * Created once per delegate instance, so every nested list this delegate creates shares it,
     * and each bind replaces its contents.
     */
    private val adapter by lazy {
        CompositeDelegateAdapter(
            StoryItemDelegate(onMainStoryClick),
            StoryProgressItemDelegate()
        )
    }

    override fun onCreated(view: View) {
        super.onCreated(view)
        with(view.findViewById<RecyclerView>(R.id.vRecyclerView)) {
            isNestedScrollingEnabled = false
            setHasFixedSize(true)

            // Held in a local so the observer below scrolls this list's own manager.
            val layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
            this.layoutManager = layoutManager
            GravitySnapHelper(
                    Gravity.START
                ).attachToRecyclerView(this)

            adapter = this@StoriesListDelegate.adapter
            // Keep the list scrolled to the start when items are inserted at the front
            this@StoriesListDelegate.adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                    // Only insertions at the front scroll: adding 2 stories at position 0 returns
                    // to the first story, while adding them at position 3 leaves the scroll where
                    // it was.
                    if (positionStart == 0)  layoutManager.scrollToPosition(0)
                }
            })
        }
    }

    override fun getLayoutId(): Int = R.layout.item_main_page_stories_list

    override fun KDelegateAdapter.KViewHolder.onBind(item: StoryListItem) {
        this@StoriesListDelegate.adapter.swapData(item.stories)
    }

    override fun isForViewType(item: Any): Boolean {
        return item is StoryListItem
    }

    override fun StoryListItem.getItemId(): List<Any> {
        return stories
    }
}
