/*
 * Declares a single query for whether the app should draw itself in a dark theme.
 */
package com.ralroto.ralroto.core

interface ResourcesProvider {

    fun isDarkTheme(): Boolean

}
