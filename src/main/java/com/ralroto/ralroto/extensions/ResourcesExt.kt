/*
 * Extension helpers that resolve color, dimension, drawable and color-state-list resources from a
 * View or Context, and apply tints to image views and drawables. toDrawableWithTint loads a
 * drawable by id and hands it to withTint, which resolves the color id and tints a mutated copy.
 */
package com.ralroto.ralroto.extensions

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.ImageViewCompat

fun View.color(res: Int): Int = ContextCompat.getColor(context, res)

fun View.dimen(res: Int) = resources.getDimension(res)

fun View.drawable(res: Int) = ContextCompat.getDrawable(context, res)

/**
 * API 23 itself takes the theme-less branch, because isAbove23 is strictly greater than 23.
 */
fun View.colorTint(res: Int): ColorStateList =
    if (isAbove23()) {
        resources.getColorStateList(res, context.applicationContext.theme)
    } else {
        resources.getColorStateList(res)
    }

fun Context.color(res: Int): Int = ContextCompat.getColor(this, res)


fun Context.dimen(res: Int) = resources.getDimension(res)

fun Context.drawable(res: Int) = ContextCompat.getDrawable(this, res)

fun ImageView.tint(res: Int) {
    // The argument is used directly as an ARGB color value and is not resolved as a resource id.
    ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(res))
}

fun Drawable.withTint(context: Context, @ColorRes color: Int): Drawable {
    // Wrapping and then mutating means the tint does not change other drawables loaded from the
    // same resource, which share constant state.
    return DrawableCompat.wrap(this).mutate().apply {
        val clr = ContextCompat.getColor(context, color)
        DrawableCompat.setTint(this, clr)
    }
}

fun @receiver:DrawableRes Int.toDrawableWithTint(context: Context, @ColorRes color: Int): Drawable {
    // requireNotNull throws IllegalArgumentException when AppCompatResources cannot load a
    // drawable for this id.
    return requireNotNull(AppCompatResources
        .getDrawable(context, this))
        .withTint(context, color)
}
