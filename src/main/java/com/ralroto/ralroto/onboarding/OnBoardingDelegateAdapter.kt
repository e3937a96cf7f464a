/*
 * Binds each onboarding item's image into a pager page; items are identified by their title
 * resource, so two items sharing a title would count as the same item.
 */
package com.ralroto.ralroto.onboarding

import com.ralroto.ralroto.R
import com.landazo.delegateadapter.delegate.KDelegateAdapter
import kotlinx.android.synthetic.main.item_onboarding.*

class OnBoardingDelegateAdapter : KDelegateAdapter<OnBoardingItem>() {
    override fun isForViewType(item: Any) = item is OnBoardingItem

    override fun getLayoutId() = R.layout.item_onboarding

    override fun OnBoardingItem.getItemId(): Any = title

    override fun KViewHolder.onBind(
        item: OnBoardingItem
    ) {
        // A null image clears whatever drawable the reused view already showed.
        vImage.setImageResource(item.image ?: 0)
    }
}
