/*
 * Gives a view a rounded-rectangle outline that matches its background bounds, with a fixed corner
 * radius and alpha.
 */
package com.ralroto.ralroto.component

import android.graphics.Outline
import android.graphics.Rect
import android.view.View
import android.view.ViewOutlineProvider

class DmOutlineProvider(
    private val cornerRadius: Float = 0f,
    private val alpha: Float = 0.3f
) : ViewOutlineProvider() {

    private val mRect = Rect()

    override fun getOutline(view: View, outline: Outline) {
        // With no background, mRect keeps its previous bounds, which start empty.
        view.background?.copyBounds(mRect)
        outline.setRoundRect(mRect, cornerRadius)
        outline.alpha = alpha
    }

}
