/*
 * Each delegate decides whether it handles a position, supplies an item's id and content values,
 * and creates, binds and recycles its own view holders.
 */
package com.landazo.delegateadapter.delegate

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

interface DelegateAdapter {
    fun isForViewType(items: List<Any>, position: Int): Boolean
    fun itemId(item: Any): Any
    fun itemContent(item: Any): Any
    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
    fun onBindViewHolder(holder: RecyclerView.ViewHolder, items: List<Any>, position: Int)
    fun onRecycled(holder: RecyclerView.ViewHolder)
}
