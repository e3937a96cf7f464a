@file:JvmName("ChooseCardFlowFragmentKt")

package com.ralroto.ralroto.cards.choose_card

import androidx.fragment.app.Fragment

/**
 * Runs the action only when the direct parent is the flow fragment; otherwise it does nothing.
 */
fun Fragment.withParentBottomSheet(action: ChooseCardFlowFragment.() -> Unit) {
    (parentFragment as? ChooseCardFlowFragment)?.let { action(it) }
}
