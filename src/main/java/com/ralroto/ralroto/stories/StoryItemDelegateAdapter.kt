/*
 * Binds StoryItem values into the item_story layout of a delegate-based list: it fills in the
 * title and subtitle, loads the image with Glide and shows or hides the action view. While the
 * image loads, the progress view is shown and the content hidden. The three callbacks passed in
 * report action taps, the start of each load and the end of each load, whether it succeeded or
 * failed.
 */
package com.ralroto.ralroto.stories

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.ralroto.ralroto.R
import com.ralroto.ralroto.core.adapter.delegates.BaseDelegateAdapter
import com.ralroto.ralroto.extensions.drawable
import com.ralroto.ralroto.extensions.setDrawablePosition
import com.ralroto.ralroto.extensions.visible
import com.ralroto.ralroto.extensions.visibleIf
import com.ralroto.ralroto.extensions.gone
import com.landazo.delegateadapter.delegate.KDelegateAdapter

import kotlinx.android.synthetic.main.item_story.*

class StoryItemDelegateAdapter(
    private val onActionClick: () -> Unit,
    private val onStoryOpen: () -> Unit,
    private val onStoryLoaded: () -> Unit,
) : BaseDelegateAdapter<StoryItem>(
    layout = R.layout.item_story,
    clazz = StoryItem::class.java
) {
    override fun KDelegateAdapter.KViewHolder.onBind(item: StoryItem) {
        vTitle.text = item.title
        vSubtitle.text = item.subTitle
        // Each bind starts a new load and calls onStoryOpen, so binding the same holder again
        // reports a start again.
        loadImage(vImage, item.image, vProgressBar, vStoryContent)
        bindAction(vAction, item)
    }

    private fun bindAction(actionView: TextView, item: StoryItem) {
        actionView.text = item.actionText
        // The icon resource id becomes a drawable placed on the right; a null icon passes null.
        actionView.setDrawablePosition(
            right = item.actionIcon?.let(actionView::drawable)
        )
        actionView.visibleIf(item.showAction)

        // The listener is set on every bind, visible or not, and carries no item data, so callers
        // learn only that an action was tapped.
        actionView.setOnClickListener { onActionClick() }
    }

    private fun loadImage(imageView: ImageView, url: String, progress: View, content: View) {
        onStoryOpen()
        progress.visible()
        content.gone()
        Glide.with(imageView)
            .load(url)
            .listener(object : RequestListener<Drawable> {
                // A failed load still swaps progress for content and calls onStoryLoaded, so every
                // onStoryOpen is matched by an end.
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean,
                ): Boolean {
                    progress.gone()
                    content.visible()
                    onStoryLoaded()
                    // Returning false leaves Glide to apply its own failure handling to the
                    // target.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean,
                ): Boolean {
                    progress.gone()
                    content.visible()
                    onStoryLoaded()
                    // Returning false lets Glide set the drawable on imageView as usual.
                    return false
                }
            })
            .into(imageView)
    }

    // Items are identified by the story id.
    override fun StoryItem.getItemId(): String {
        return id
    }
}
