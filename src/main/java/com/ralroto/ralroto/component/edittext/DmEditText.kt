/*
 * An edit text that records each watcher added through addTextChangedListener, so that
 * clearTextChangedListeners can detach them all at once.
 */
package com.ralroto.ralroto.component.edittext

import android.content.Context
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.ralroto.ralroto.R

class DmEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {
    /**
     * Mirrors the watchers registered on the view. Duplicates are kept, and remove drops only the
     * first match.
     */
    private val listeners: MutableList<TextWatcher?> by lazy {
        mutableListOf<TextWatcher?>()
    }

    override fun addTextChangedListener(watcher: TextWatcher?) {
        listeners.add(watcher)
        super.addTextChangedListener(watcher)
    }

    override fun removeTextChangedListener(watcher: TextWatcher?) {
        listeners.remove(watcher)
        super.removeTextChangedListener(watcher)
    }

    fun clearTextChangedListeners() {
        // Calls super directly, so the list is not changed while it is being iterated. The list is
        // emptied afterwards.
        listeners.forEach { listener ->
            super.removeTextChangedListener(listener)
        }
        listeners.clear()
    }
}
