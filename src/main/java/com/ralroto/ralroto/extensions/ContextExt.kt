/*
 * Context helpers for reading the app version, opening URLs and the store listing, showing long
 * toasts and building a context under another locale. openPlayStore leans on browse, which returns
 * false instead of throwing when no activity can be started.
 */
package com.ralroto.ralroto.extensions

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.widget.Toast
import java.util.Locale

fun Context.getVersionName(): String {
    val packageInfo = packageManager.getPackageInfo(packageName, 0)
    // Falls back to "1.0.0" when the package info has no version name.
    return packageInfo?.versionName ?: "1.0.0"
}

fun Context.browse(url: String): Boolean {
    return try {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        true
    } catch (e: Exception) {
        false
    }
}

fun Context.showLongToast(text: String) {
    Toast.makeText(this, text, Toast.LENGTH_LONG).show()
}

fun Context.openPlayStore(appLink: String?) {
    if (appLink != null) {
        this.browse(appLink)
    } else {
        val uri = Uri.parse("market://details?id=" + "com.ralroto.ralroto")
        val myAppLinkToMarket = Intent(Intent.ACTION_VIEW, uri)

        // With no app handling market: links, the web listing is opened instead.
        if (myAppLinkToMarket.resolveActivity(this.packageManager) != null) {
            this.startActivity(myAppLinkToMarket)
        } else {
            this.browse("https://play.google.com/store/apps/details?id=" + "com.ralroto.ralroto")
        }
    }
}

fun Context.applyNewLocale(locale: Locale) : Context {
    val configuration = Configuration()
    configuration.setTo(resources.configuration)
    configuration.setLocale(locale)
    // The copy keeps every other current setting and changes only the locale.
    return createConfigurationContext(configuration)
}
