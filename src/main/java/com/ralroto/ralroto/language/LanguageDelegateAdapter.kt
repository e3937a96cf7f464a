/*
 * Binds each LanguageItem to the check-with-icon row layout. The title is colored and the check
 * mark shown only for the selected item, and a tap on the row hands the item to the listener
 * supplied by the owner.
 */
package com.ralroto.ralroto.language

import android.view.View

import com.ralroto.ralroto.R
import com.ralroto.ralroto.core.adapter.delegates.BaseDelegateAdapter
import com.ralroto.ralroto.extensions.color
import com.landazo.delegateadapter.delegate.KDelegateAdapter

import kotlinx.android.synthetic.main.item_cell_check_with_icon.*

class LanguageDelegateAdapter(private val selectListener: (LanguageItem) -> Unit) :
  BaseDelegateAdapter<LanguageItem>(R.layout.item_cell_check_with_icon, LanguageItem::class.java) {

  override fun KDelegateAdapter.KViewHolder.onBind(item: LanguageItem) {
    vTitle.text = item.localeName
    // Selected rows get base_07 and all other rows get base_06.
    vTitle.setTextColor(itemView.color(if (item.isSelected) R.color.base_07 else R.color.base_06))

    vLogo.setImageDrawable(itemView.resources.getDrawable(item.logo, itemView.context.applicationContext.theme))
    vCheck.visibility = if (item.isSelected) View.VISIBLE else View.GONE

    itemView.setOnClickListener { selectListener(item) }
  }

  // The locale name serves as the row's id, so two items with the same name produce equal ids.
  override fun LanguageItem.getItemId(): Any {
    return localeName
  }
}
