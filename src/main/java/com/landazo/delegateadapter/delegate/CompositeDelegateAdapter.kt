/*
 * Routes RecyclerView work to a list of DelegateAdapter delegates. adapterState supplies the data
 * and a view type for each position, and that view type picks the delegate that creates, binds and
 * recycles the holder. swapData replaces the data and applies DiffUtil updates.
 */
package com.landazo.delegateadapter.delegate

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

open class CompositeDelegateAdapter constructor(
    vararg adapters: DelegateAdapter
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    @Suppress("MemberVisibilityCanBePrivate")
    protected var adapterState = AdaptersState(adapters.toList())

    override fun getItemCount(): Int = adapterState.data.size
    /**
     * The view type comes from adapterState.getAdapterPosition, and getAdapter maps it back to a
     * delegate, so the two must agree.
     */
    override fun getItemViewType(itemPosition: Int) = adapterState.getAdapterPosition(itemPosition)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return adapterState.getAdapter(viewType).onCreateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        adapterState.getAdapter(getItemViewType(position)).onBindViewHolder(holder, adapterState.data, position)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        adapterState.getAdapter(holder.itemViewType).onRecycled(holder)
    }

    @Suppress("unused")
    open fun swapData(data: List<Any>) {
        val newAdapterState = adapterState.copy(data = data)

        val diffUtilResult : DiffUtil.DiffResult = DiffUtil.calculateDiff(DiffUtilCallback(adapterState, newAdapterState))
        // The diff is computed against the old state first. The state must then change before
        // dispatch, because the notify calls make RecyclerView read the new data.
        adapterState = newAdapterState
        diffUtilResult.dispatchUpdatesTo(this)
    }
}
