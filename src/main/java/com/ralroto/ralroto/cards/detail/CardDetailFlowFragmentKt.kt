@file:JvmName("CardDetailFlowFragmentKt")

package com.ralroto.ralroto.cards.detail

import androidx.fragment.app.Fragment

/**
 * Does nothing when the parent is not a CardDetailFlowFragment.
 */
inline fun Fragment.withParentBottomSheet(action: CardDetailFlowFragment.() -> Unit) {
    (parentFragment as? CardDetailFlowFragment)?.action()
}
