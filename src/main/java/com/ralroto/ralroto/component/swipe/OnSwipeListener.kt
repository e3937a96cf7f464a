/*
 * Told when a swipe changes whether a row is open.
 */
package com.ralroto.ralroto.component.swipe

interface OnSwipeListener {
    fun onSwipe(isExpanded: Boolean)
}
