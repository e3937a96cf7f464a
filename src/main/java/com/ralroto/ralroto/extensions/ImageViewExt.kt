package com.ralroto.ralroto.extensions

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * Extension function that helps to download image from url
 * as Drawable and attach it to [ImageView]
 */
internal fun ImageView.loadImageFromUrl(url: String?) {
    // Loading into the view replaces any earlier Glide request on it, so reused views show the
    // latest URL.
    Glide.with(context)
        .load(url)
        .into(this)
}

/**
 * Extension method that decides, should passed url
 * image be attached to the view or completely hidden by setting GONE value
 */
fun ImageView.loadImageOrGone(url: String?) {

    // GONE removes the view from layout, so neighbouring views shift when no URL is given.
    if (url.isNullOrEmpty()) {
        this.visibility = View.GONE
    } else {
        this.visibility = View.VISIBLE
        this.loadImageFromUrl(url)
    }
}

/**
 * Extension method that decides, should passed url
 * image be attached to the view or hidden by setting INVISIBLE value
 */
fun ImageView.loadImageOrHide(url: String?) {
    // Unlike loadImageOrGone, the view keeps its space in the layout while hidden.
    if (url.isNullOrEmpty()) {
        this.invisible()
    } else {
        this.visible()
        this.loadImageFromUrl(url)
    }
}
