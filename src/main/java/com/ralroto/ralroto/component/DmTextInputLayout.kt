/*
 * Applies the HintText hint appearance to a TextInputLayout each time it is attached to a window.
 */
package com.ralroto.ralroto.component

import android.content.Context
import android.util.AttributeSet

import com.ralroto.ralroto.R
import com.google.android.material.textfield.TextInputLayout

class DmTextInputLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextInputLayout(context, attrs, defStyleAttr) {

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Runs after construction, so it replaces any hint appearance set from XML attributes.
        setHintTextAppearance(R.style.HintText)
    }
}
