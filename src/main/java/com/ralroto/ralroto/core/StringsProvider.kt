/*
 * Abstracts lookups of localized strings, plurals, string arrays and raw assets, and lets callers
 * switch the locale those lookups use.
 */
package com.ralroto.ralroto.core

import android.content.Context
import java.io.IOException
import java.io.InputStream
import java.util.Locale

interface StringsProvider {
    fun getString(id: Int): String
    fun getString(id: Int, vararg formatArgs: Any): String
    fun getStringArray(id: Int): Array<String>
    fun getQuantityString(id: Int, quantity: Int) : String
    fun updateResources(context: Context, locale: Locale)
    @Throws(IOException::class)
    fun getAssetByName(assetName: String): InputStream
}
