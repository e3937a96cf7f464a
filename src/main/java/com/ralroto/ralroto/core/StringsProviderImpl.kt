/*
 * Serves strings, plurals, arrays and assets from a context rebuilt for a chosen locale. init
 * immediately replaces the constructor's context with one localized to UserInfo.language. Each
 * later updateResources call swaps the context again, so every lookup after it uses the newest
 * locale.
 */
package com.ralroto.ralroto.core

import android.content.Context
import android.content.res.Resources
import com.ralroto.ralroto.data.local.UserInfo
import com.ralroto.ralroto.extensions.applyNewLocale
import java.io.IOException
import java.io.InputStream
import java.util.Locale

class StringsProviderImpl(context: Context) : StringsProvider {
    /**
     * This is mutable because updateResources replaces it, and the resources getter reads through
     * it on every access.
     */
    private var context: Context = context

    private val resources: Resources
        get() = context.resources

    init {
        updateResources(this.context, Locale(UserInfo.language))
    }

    override fun updateResources(context: Context, locale: Locale) {
        // The new localized context is built from the context passed in, not from the one held
        // before.
        this.context = context.applyNewLocale(locale)
    }

    @Throws(IOException::class)
    override fun getAssetByName(assetName: String): InputStream {
        return context.assets.open(assetName)
    }

    override fun getString(id: Int): String = context.getString(id)

    override fun getString(id: Int, vararg formatArgs: Any): String {
        return context.getString(id, *formatArgs)
    }

    override fun getStringArray(id: Int): Array<String> = resources.getStringArray(id)

    override fun getQuantityString(id: Int, quantity: Int) : String  = resources.getQuantityString(id, quantity)

}
