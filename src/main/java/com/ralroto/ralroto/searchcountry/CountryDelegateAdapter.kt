/*
 * Binds a CountryItem into a list cell, with its name as the title, its flag resource as the image
 * and its phone prefix formatted through the strings provider. A tap anywhere on the cell passes
 * the item to the select callback.
 */
package com.ralroto.ralroto.searchcountry

import com.ralroto.ralroto.R
import com.ralroto.ralroto.core.StringsProvider
import com.ralroto.ralroto.extensions.visibleIf
import com.landazo.delegateadapter.delegate.KDelegateAdapter
import kotlinx.android.synthetic.main.item_cell_check_with_icon.*

class CountryDelegateAdapter(
    private val selectListener: (CountryItem) -> Unit,
    private val stringsProvider: StringsProvider
) : KDelegateAdapter<CountryItem>() {

    override fun isForViewType(item: Any): Boolean = (item is CountryItem)

    override fun CountryItem.getItemId(): Any = id

    override fun getLayoutId(): Int = R.layout.item_cell_check_with_icon

    override fun KViewHolder.onBind(item: CountryItem) {
        vTitle.text = item.name
        vDescription.text = stringsProvider.getString(R.string.phone_prefix, item.phonePrefix)
        vLogo.setImageResource(item.flagRes)
        // The prefix text is set even when hidden, and only its visibility follows
        // showPhonePrefix.
        vDescription.visibleIf(item.showPhonePrefix)
        itemView.setOnClickListener { selectListener(item) }
    }
}
