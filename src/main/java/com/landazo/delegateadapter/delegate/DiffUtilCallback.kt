package com.landazo.delegateadapter.delegate

import androidx.recyclerview.widget.DiffUtil

/**
 * Items are the same when one delegate handles both and gives them equal ids; their contents are
 * the same when the delegate gives equal contents.
 */
class DiffUtilCallback(
    private val oldState: AdaptersState,
    private val newState: AdaptersState
) : DiffUtil.Callback() {

    override fun getOldListSize() = oldState.data.size

    override fun getNewListSize() = newState.data.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val viewType = oldState.getAdapterPosition(oldItemPosition)
        if (viewType != newState.getAdapterPosition(newItemPosition)) return false
        val adapter = oldState.getAdapter(viewType)
        return adapter.itemId(oldState.data[oldItemPosition]) == adapter.itemId(newState.data[newItemPosition])
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val adapter = oldState.getAdapter(oldState.getAdapterPosition(oldItemPosition))
        return adapter.itemContent(oldState.data[oldItemPosition]) ==
            adapter.itemContent(newState.data[newItemPosition])
    }
}
