package com.ralroto.ralroto.stories

import android.animation.Animator

/**
 * An Animator.AnimatorListener that does nothing, so a listener overrides only what it needs.
 */
open class SimpleAnimatorListener : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator) = Unit

    override fun onAnimationEnd(animation: Animator) = Unit

    override fun onAnimationCancel(animation: Animator) = Unit

    override fun onAnimationRepeat(animation: Animator) = Unit
}
