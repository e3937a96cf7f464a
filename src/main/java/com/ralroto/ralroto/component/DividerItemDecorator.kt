/*
 * Draws a divider drawable below each visible RecyclerView child except the last. The divider
 * spans the parent's width minus its padding, inset further by horizontalPadding on both sides.
 */
package com.ralroto.ralroto.component

import android.graphics.Canvas
import android.graphics.drawable.Drawable

import androidx.recyclerview.widget.RecyclerView

class DividerItemDecorator(
    private val mDivider: Drawable,
    private val horizontalPadding: Int = 0
) : RecyclerView.ItemDecoration() {

    override fun onDrawOver(
        canvas: Canvas,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val dividerLeft = parent.paddingLeft
        val dividerRight = parent.width - parent.paddingRight
        val childCount = parent.childCount

        // The range ends at childCount - 2, so nothing is drawn below the last visible child; with
        // three children i is 0 and 1, and with zero or one child the range is empty.
        for (i in 0..childCount - 2) {
            val child = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams
            // The divider starts below the child's bottom margin and is as tall as the drawable's
            // intrinsic height.
            val dividerTop = child.bottom + params.bottomMargin
            val dividerBottom = dividerTop + mDivider.intrinsicHeight
            mDivider.setBounds(
                dividerLeft + horizontalPadding,
                dividerTop,
                dividerRight - horizontalPadding,
                dividerBottom
            )
            mDivider.draw(canvas)
        }
    }

}
