/*
 * Binds settings title rows in a delegate adapter. The name goes to the title text and the icon
 * resource goes to the logo image.
 */
package com.ralroto.ralroto.settings

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.ralroto.ralroto.R
import com.ralroto.ralroto.core.adapter.delegates.BaseDelegateAdapter
import com.landazo.delegateadapter.delegate.KDelegateAdapter

class SettingsDetailTitleItemDelegate : BaseDelegateAdapter<SettingsDetailTitleItem>(
    R.layout.item_settings_detail_title,
    SettingsDetailTitleItem::class.java
) {
    override fun KDelegateAdapter.KViewHolder.onBind(item: SettingsDetailTitleItem) {
        containerView.findViewById<AppCompatTextView>(R.id.vSettingsTitle).text =
            item.name
        containerView.findViewById<AppCompatImageView>(R.id.vSettingsLogo)
            .setImageResource(item.icon)
    }

    /**
     * Identity is the name paired with the icon, so two rows with the same name but different
     * icons count as different items.
     */
    override fun SettingsDetailTitleItem.getItemId() = name to icon
}
