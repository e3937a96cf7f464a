/*
 * Holds one language option: its drawable, its Locale, its display name, and whether it is
 * currently chosen (false by default).
 */
package com.ralroto.ralroto.language

import androidx.annotation.DrawableRes

import java.util.Locale

data class LanguageItem(@DrawableRes val logo : Int,
                        val locale : Locale,
                        val localeName: String,
                        val isSelected: Boolean = false
)
