/*
 * A grid layout manager that never scrolls and gives each child an equal share of the cross-axis
 * space. Every layout params object it creates passes through spanLayoutSize, whichever generate
 * method produced it. That function divides the padded width (vertical grids) or padded height
 * (horizontal grids) by spanCount.
 */
package com.ralroto.ralroto.component.decoration

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt

class SpanningGridLayoutManager : GridLayoutManager {
    constructor(
        context: Context,
        spanCount: Int,
        orientation: Int,
        reverseLayout: Boolean
    ) : super(
        context,
        spanCount,
        orientation,
        reverseLayout
    )

    /**
     * Neither axis scrolls, so children beyond the view's bounds can't be scrolled into sight.
     */
    override fun canScrollHorizontally(): Boolean = false

    override fun canScrollVertically(): Boolean = false

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        return super.generateDefaultLayoutParams().spanLayoutSize()
    }

    override fun generateLayoutParams(
        c: Context,
        attrs: AttributeSet
    ): RecyclerView.LayoutParams {
        return super.generateLayoutParams(
            c,
            attrs
        ).spanLayoutSize()
    }

    override fun generateLayoutParams(lp: ViewGroup.LayoutParams): RecyclerView.LayoutParams {
        return super.generateLayoutParams(lp).spanLayoutSize()
    }

    private fun RecyclerView.LayoutParams.spanLayoutSize(): RecyclerView.LayoutParams =
        apply {
            when (orientation) {
                LinearLayoutManager.HORIZONTAL -> {
                    height = (verticalSpace.toDouble() / spanCount).roundToInt()
                }
                LinearLayoutManager.VERTICAL -> {
                    // Example: a vertical grid 1000 px wide with 20 px padding on each side and
                    // spanCount 3 gives (1000 - 40) / 3 = 320 px per child, rounded to the nearest
                    // pixel.
                    width = (horizontalSpace.toDouble() / spanCount).roundToInt()
                }
            }
        }

    /**
     * This reads the current width at the moment the params are generated.
     */
    private val horizontalSpace: Int
        get() = width - paddingRight - paddingLeft

    private val verticalSpace: Int
        get() = height - paddingBottom - paddingTop
}
