/*
 * Registers app-wide helpers with Koin: a strings provider bound to a context localized to the
 * user's language, and a resources provider built from an injected dependency.
 */
package com.ralroto.ralroto.di

import android.content.res.Configuration
import com.ralroto.ralroto.core.ResourcesProvider
import com.ralroto.ralroto.core.ResourcesProviderImpl
import com.ralroto.ralroto.core.StringsProvider
import com.ralroto.ralroto.core.StringsProviderImpl
import com.ralroto.ralroto.data.local.UserInfo
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import java.util.Locale

val coreModule = module {
    single<StringsProvider> {
        // Read only once, because single builds the provider on its first request, so later
        // language changes are not picked up.
        val language = UserInfo.language
        val locale = Locale(language)
        // Strings are resolved in the user's chosen language, not the system one
        val context = androidContext().let { startApplicationContext ->
            startApplicationContext.createConfigurationContext(Configuration().apply {
                setTo(startApplicationContext.resources.configuration)
                setLocale(locale)
            })
        }
        StringsProviderImpl(context)
    }
    single<ResourcesProvider> { ResourcesProviderImpl(get()) }
}
