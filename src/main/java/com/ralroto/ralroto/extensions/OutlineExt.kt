package com.ralroto.ralroto.extensions

import android.view.View
import com.ralroto.ralroto.component.DmOutlineProvider

/**
 * Extension function that applies an outline with the given
 * corner radius and alpha and clips the view to it
 */
fun View.setOutline(cornerRadius: Float = 0.0f, alpha: Float = 0.3f) {
    this.outlineProvider = DmOutlineProvider(cornerRadius, alpha)
    // Without clipping, the outline would shape only the shadow, not the drawn content.
    this.clipToOutline = true
}
