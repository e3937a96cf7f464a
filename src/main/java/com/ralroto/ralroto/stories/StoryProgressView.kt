/*
 * Draws a row of story progress segments and runs one timed animation that fills the current
 * segment, then moves through the segments on its own. Callers call start with a count and a
 * starting index. Each time the animation ends, the index moves forward, or back after
 * previousStep, and is reported through onStepChanged. The animation then restarts after a short
 * delay, until the index passes the last segment and onFinishedProgress fires. nextStep and
 * previousStep end the running animation early, so every step change goes through the same end
 * listener, while pause, resume and stop use flags that also cover the delayed start.
 */
package com.ralroto.ralroto.stories

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import com.ralroto.ralroto.R
import com.ralroto.ralroto.extensions.dpToPxF

class StoryProgressView
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
    ) : View(context, attrs, defStyleAttr) {
        companion object {
            private const val START_ANIMATION = 0f
            private const val STOP_ANIMATION = 100f
            private const val DEFAULT_DURATION = 5000L
            private const val DELAY_MS = 100L
            private const val MARGIN = 2
            private const val CORNER_RADIUS = 16
            private const val STEP = 1
        }

        // Holds the animator's fraction from 0 to 1, not the 0 to 100 animated value, and scales
        // the filled width of the current segment.
        private var percentage = START_ANIMATION
        private var currentStepIndex = 0
        private var stopped = false
        private var paused = false
        private val cornerRadius = context.dpToPxF(CORNER_RADIUS)

        private val margin = context.dpToPxF(
            MARGIN,
        )
        private val rect = RectF(0f, 0f, 0f, 0f)
        // Stays at -1 until start sets the count, so onDraw draws nothing before then.
        private var steps = -1

        var onFinishedProgress: () -> Unit = {}
        var onStepChanged: (Int) -> Unit = {}
        private val paint = Paint()
        private val progressColor = ContextCompat.getColor(context, R.color.storyProgress)
        private val emptyColor = ContextCompat.getColor(context, R.color.storyNormal)

        private val animator =
            ObjectAnimator.ofFloat(START_ANIMATION, STOP_ANIMATION)
                .apply {
                    duration = DEFAULT_DURATION
                    interpolator = LinearInterpolator()
                    addUpdateListener {
                        percentage = it.animatedFraction
                        invalidate()
                    }
                    addListener(
                        object : SimpleAnimatorListener() {
                            override fun onAnimationEnd(animation: Animator) {
                                super.onAnimationEnd(animation)
                                // cancel, which stop uses, also reports an end to this listener,
                                // so this return keeps a stopped bar from stepping or calling
                                // back.
                                if (stopped) return

                                percentage = START_ANIMATION
                                // Set by previousStep; index 2 becomes 1, while index 0 stays at 0
                                // so the first story plays again.
                                if (shouldMoveToPrevious) {
                                    shouldMoveToPrevious = false
                                    if (currentStepIndex != 0) {
                                        --currentStepIndex
                                    }
                                } else {
                                    ++currentStepIndex
                                }
                                // With steps 3, ending index 2 gives 3, so onFinishedProgress runs
                                // and no new animation is started.
                                if (currentStepIndex >= steps) {
                                    onFinishedProgress()
                                } else {
                                    onStepChanged(currentStepIndex)
                                    startAnimation()
                                }
                            }
                        },
                    )
                }
        // Declared after animator but only read inside its end listener, at run time.
        private var shouldMoveToPrevious: Boolean = false

        override fun onDraw(canvas: Canvas) {
            if (steps > 0) {
                rect.bottom = height.toFloat()
                // Integer division: width 1000 and steps 3 give 333 px per segment, leaving the
                // last pixel unpainted.
                val itemLength = width / steps

                for (i in 0 until steps) {
                    // rect is shared by all draw calls; its top stays 0 and each helper sets right
                    // after this left, so segment i spans 333*i+margin to 333*(i+1)-margin.
                    rect.left = (itemLength * i) + margin

                    when {
                        i > currentStepIndex -> drawEmptyItem(canvas, itemLength, i)
                        i < currentStepIndex -> drawFullItem(canvas, itemLength, i)
                        i == currentStepIndex -> drawProgressItem(canvas, itemLength, i)
                    }
                }
            }
        }

        fun start(
            storiesCount: Int,
            fromStep: Int,
        ) {
            steps = storiesCount
            currentStepIndex = fromStep
            // Reports the first step at once, while the animation itself only begins after
            // DELAY_MS.
            onStepChanged(fromStep)
            startAnimation()
        }

        fun nextStep() {
            // end jumps the animator to its final value and fires onAnimationEnd at once, which
            // advances the index.
            animator.end()
        }

        fun previousStep() {
            // Must be set before end, because the end listener runs inside that call and reads the
            // flag.
            shouldMoveToPrevious = true
            animator.end()
        }

        fun pause() {
            paused = true
            animator.pause()
        }

        fun resume() {
            paused = false
            animator.resume()
        }

        fun stop() {
            // Set before cancel so the end listener that cancel triggers returns early;
            // startAnimation clears it again.
            stopped = true
            animator.cancel()
        }

        private fun drawProgressItem(
            canvas: Canvas,
            itemLength: Int,
            i: Int,
        ) {
            // Paints the whole empty track first, then lays the filled part over it from the same
            // left edge.
            drawEmptyItem(canvas, itemLength, i)
            paint.color = progressColor
            // Inner width times fraction: with 333 px, a 4 px margin and fraction 0.5, right is
            // left plus 162.5.
            rect.right = rect.left + ((itemLength - (margin * 2)) * percentage)
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)
        }

        private fun drawFullItem(
            canvas: Canvas,
            itemLength: Int,
            i: Int,
        ) {
            paint.color = progressColor
            rect.right = calculateRectRight(itemLength, i)
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)
        }

        private fun drawEmptyItem(
            canvas: Canvas,
            itemLength: Int,
            i: Int,
        ) {
            paint.color = emptyColor
            rect.right = calculateRectRight(itemLength, i)
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)
        }

        private fun calculateRectRight(
            itemLength: Int,
            i: Int,
        ): Float = (itemLength * (i + STEP)) - margin

        private fun startAnimation() {
            // Cleared here so a start after stop runs the animation again.
            stopped = false
            // A pause or stop made before the delayed start still holds once it runs.
            postDelayed({
                if (!stopped) animator.start()
                if (paused) animator.pause()
            }, DELAY_MS)
        }
    }
