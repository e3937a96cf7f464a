/*
 * Inflates the dm_toolbar layout into a Toolbar and exposes setters for its title, subtitle and
 * left icon, which are found by view id. The init block inflates first because every setter looks
 * up a child view that the layout supplies. It then reads the DmToolbar XML attributes and passes
 * them to those setters. A title with more than one word can show its first word in the accent
 * colour.
 */
package com.ralroto.ralroto.component

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import android.widget.Toolbar

import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.ralroto.ralroto.R
import com.ralroto.ralroto.extensions.invisibleIf
import com.ralroto.ralroto.extensions.setTextOrGone

class DmToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : Toolbar(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.dm_toolbar, this)

        // The typed array is recycled once all attributes are read. A leftIcon default of 0 means
        // no icon was given.
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.DmToolbar, 0, 0)
        val hasAccentTextInTitle = typedArray.getBoolean(R.styleable.DmToolbar_accentTitle, false)
        setDmTitle(typedArray.getString(R.styleable.DmToolbar_title), hasAccentTextInTitle)
        setDmSubtitle(typedArray.getString(R.styleable.DmToolbar_subtitle))
        setLeftIcon(typedArray.getResourceId(R.styleable.DmToolbar_leftIcon, 0))
        typedArray.recycle()
    }

    fun setDmTitle(title: String?, hasAccentTextInTitle: Boolean = false) {
        // A null title leaves the current text unchanged, so a toolbar without a title attribute
        // keeps the layout's own text.
        title?.let { setTitle(title, hasAccentTextInTitle) }
    }


    /**
     * Resolves the string resource and applies it with the same accent rule as the String
     * overload.
     */
    fun setDmTitle(title: Int, hasAccentTextInTitle: Boolean) {
        setTitle(resources.getString(title), hasAccentTextInTitle)
    }

    private fun setTitle(title: String, hasAccentTextInTitle: Boolean) {
        val words = title.split(" ")
        // Single-word titles are never coloured. For "Choose cards" with accent on, the span
        // covers index 0 up to the first space at index 6, colouring "Choose".
        if (words.size > 1) {
            if (hasAccentTextInTitle) {
                val coloredText = SpannableString(title)
                coloredText.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(context, R.color.accent_color)),
                    0,
                    title.indexOf(" "),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                findViewById<TextView>(R.id.vTitle).text = coloredText
            } else {
                findViewById<TextView>(R.id.vTitle).text = title
            }
        } else {
            findViewById<TextView>(R.id.vTitle).text = title
        }
    }

    fun setDmSubtitle(subtitle: String?) {
        findViewById<TextView>(R.id.vSubtitle).setTextOrGone(subtitle)
    }

    /**
     * The image is set even when drawableRes is 0. That value is then passed to invisibleIf as the
     * condition.
     */
    private fun setLeftIcon(@DrawableRes drawableRes: Int) {
        findViewById<AppCompatImageView>(R.id.vLeftIcon).setImageResource(drawableRes)

        findViewById<AppCompatImageView>(R.id.vLeftIcon).invisibleIf(drawableRes == 0)
    }

    /**
     * Replaces any earlier click listener on the left icon.
     */
    fun setOnLeftIconClickListener(listener: (View) -> Unit) {
        findViewById<AppCompatImageView>(R.id.vLeftIcon).setOnClickListener(listener)
    }

}
