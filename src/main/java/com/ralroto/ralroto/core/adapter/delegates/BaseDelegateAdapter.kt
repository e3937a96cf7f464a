/*
 * This base delegate matches items by their exact runtime class, so subclasses of T are not
 * claimed. It inflates a fixed layout and binds nothing by default.
 */
package com.ralroto.ralroto.core.adapter.delegates

import com.landazo.delegateadapter.delegate.KDelegateAdapter

abstract class BaseDelegateAdapter<T>(
    val layout: Int,
    private val clazz: Class<T>
) : KDelegateAdapter<T>() {

    override fun isForViewType(item: Any): Boolean {
        return item.javaClass == clazz
    }

    override fun getLayoutId() = layout

    override fun KViewHolder.onBind(item: T) = Unit

}
