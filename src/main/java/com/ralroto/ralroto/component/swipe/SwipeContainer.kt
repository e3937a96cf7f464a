package com.ralroto.ralroto.component.swipe

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * A row whose top child (the last one) slides to the start under a horizontal swipe and uncovers
 * the child beneath it (the first one, such as a delete button placed at the end). A swipe past half
 * of that child's width opens the row, a swipe back closes it.
 */
class SwipeContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var onSwipeListener: OnSwipeListener? = null
    private var isExpanded = false
    private var isDragging = false
    private var downX = 0f

    private val content: View?
        get() = if (childCount > 1) getChildAt(childCount - 1) else null

    private val openOffset: Float
        get() = -(getChildAt(0)?.width ?: 0).toFloat()

    fun setOnSwipeListener(listener: OnSwipeListener) {
        onSwipeListener = listener
    }

    /** Shows the row open or closed at once, without telling the listener. */
    fun apply(isExpanded: Boolean) {
        this.isExpanded = isExpanded
        content?.animate()?.cancel()
        content?.translationX = if (isExpanded) openOffset else 0f
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The width of the uncovered child is known only now.
        if (isExpanded) content?.translationX = openOffset
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                isDragging = false
                // A closed row takes every touch itself: what lies beneath it is out of reach.
                return !isExpanded
            }
            MotionEvent.ACTION_MOVE -> startDragIfSwiped(event)
        }
        return isDragging
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val content = content ?: return super.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> downX = event.x
            MotionEvent.ACTION_MOVE -> if (isDragging || startDragIfSwiped(event)) {
                val start = if (isExpanded) openOffset else 0f
                content.translationX = (start + event.x - downX).coerceIn(openOffset, 0f)
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (isDragging) {
                isDragging = false
                val expanded = content.translationX < openOffset / 2
                content.animate().translationX(if (expanded) openOffset else 0f)
                if (expanded != isExpanded) {
                    isExpanded = expanded
                    onSwipeListener?.onSwipe(expanded)
                }
                return true
            }
        }
        // Taps stay clicks; the down event is taken so that a swipe can follow it.
        return super.onTouchEvent(event) || event.actionMasked == MotionEvent.ACTION_DOWN
    }

    private fun startDragIfSwiped(event: MotionEvent): Boolean {
        if (!isDragging && abs(event.x - downX) > touchSlop) {
            isDragging = true
            parent?.requestDisallowInterceptTouchEvent(true)
            isPressed = false
            cancelLongPress()
        }
        return isDragging
    }
}
