/*
 * A button that shows one drawable at its end edge, picked from its enabled state and a progress
 * flag. The constructor reads two drawable references and a starting progress flag from XML
 * attributes, fills in default icons when they are missing, then applies the drawable once. After
 * that, setEnabled and setProgress each rerun the same choice, so the icon follows the latest of
 * the two states.
 */
package com.ralroto.ralroto.component.button

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import com.ralroto.ralroto.R
import com.ralroto.ralroto.extensions.drawable

class DmButtonWithIcon @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : AppCompatButton(context, attrs, defStyle) {

    /**
     * Both are resolved once in the constructor and never reloaded.
     */
    private val drawableEnd: Drawable?
    private val drawableProgress: Drawable?

    private var isProgress = false

    init {
        val typedArray = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.DmButtonWithIcon,
            0, 0
        )

        var drawableEndRes = typedArray.getResourceId(
            R.styleable.DmButtonWithIcon_drawableEnd,
            0
        )

        var drawableProgressRes = typedArray.getResourceId(
            R.styleable.DmButtonWithIcon_drawableProgress,
            0
        )

        isProgress = typedArray.getBoolean(
            R.styleable.DmButtonWithIcon_showProgress,
            false
        )

        // A resource id of 0 means the attribute was not set, so the default send icon is used.
        if (drawableEndRes == 0) {
            drawableEndRes = R.drawable.ic_send_icon
        }

        if (drawableProgressRes == 0) {
            drawableProgressRes = R.drawable.ic_wait
        }

        drawableEnd = context.drawable(drawableEndRes)
        drawableProgress = context.drawable(drawableProgressRes)

        applyDrawableEnd()

        typedArray.recycle()
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        applyDrawableEnd()
    }

    fun setProgress(isProgress: Boolean) {
        this.isProgress = isProgress
        applyDrawableEnd()
    }

    private fun applyDrawableEnd() {
        setDrawableEnd(createDrawableEnd())
    }

    private fun createDrawableEnd(): Drawable? =
        when {
            // Being disabled takes priority over progress, so a disabled button that is in
            // progress still shows no icon.
            !isEnabled -> null
            isProgress -> drawableProgress ?: drawableEnd
            else -> drawableEnd
        }

    private fun setDrawableEnd(drawable: Drawable?) {
        // A disabled button has all four compound drawables cleared, not only the end one.
        if (!isEnabled) {
            setCompoundDrawables(null, null, null, null)
        } else {
            setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                drawable,
                null
            )
        }
    }
}
