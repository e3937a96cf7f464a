package com.ralroto.ralroto.transactions.detail

import androidx.fragment.app.Fragment

/**
 * Does nothing when the parent is not a TransactionDetailFlowFragment.
 */
inline fun Fragment.withParentBottomSheet(action: TransactionDetailFlowFragment.() -> Unit) {
    (parentFragment as? TransactionDetailFlowFragment)?.action()
}
