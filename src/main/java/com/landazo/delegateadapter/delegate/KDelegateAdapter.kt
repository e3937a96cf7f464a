package com.landazo.delegateadapter.delegate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer

/**
 * A delegate for items of type T: it inflates [getLayoutId], and binds each item in
 * [KViewHolder.onBind], where the layout's synthetic views are at hand.
 */
@Suppress("UNCHECKED_CAST")
abstract class KDelegateAdapter<T> : DelegateAdapter {

    abstract fun getLayoutId(): Int

    abstract fun isForViewType(item: Any): Boolean

    abstract fun T.getItemId(): Any

    abstract fun KViewHolder.onBind(item: T)

    /** Called once for each inflated view, before its holder is made. */
    open fun onCreated(view: View) = Unit

    override fun isForViewType(items: List<Any>, position: Int) = isForViewType(items[position])

    override fun itemId(item: Any): Any = (item as T).getItemId()

    override fun itemContent(item: Any): Any = item

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(getLayoutId(), parent, false)
        onCreated(view)
        return KViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, items: List<Any>, position: Int) {
        (holder as KViewHolder).onBind(items[position] as T)
    }

    override fun onRecycled(holder: RecyclerView.ViewHolder) = Unit

    class KViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer
}
