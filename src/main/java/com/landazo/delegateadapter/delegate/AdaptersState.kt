package com.landazo.delegateadapter.delegate

/**
 * The delegates of a composite adapter with the items it shows. A view type is the index of the
 * delegate that handles the item.
 */
data class AdaptersState(
    val adapters: List<DelegateAdapter>,
    val data: List<Any> = emptyList()
) {

    fun getAdapterPosition(itemPosition: Int): Int {
        val position = adapters.indexOfFirst { it.isForViewType(data, itemPosition) }
        check(position >= 0) { "No delegate for ${data[itemPosition].javaClass.name}" }
        return position
    }

    fun getAdapter(viewType: Int): DelegateAdapter = adapters[viewType]
}
