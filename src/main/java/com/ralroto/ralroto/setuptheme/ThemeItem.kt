/*
 * Immutable row model holding a theme's icon, name resource, theme value and selected flag.
 */
package com.ralroto.ralroto.setuptheme

data class ThemeItem(
        val icon: Int,
        val themeName: Int,
        val theme: Int,
        val isSelected: Boolean = false
)
