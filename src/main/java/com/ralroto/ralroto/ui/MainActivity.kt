/*
 * Hosts the navigation host fragment, applies the stored theme, night mode and language, and
 * redirects navigation when the view model signals a logout or a forced update. attachBaseContext
 * runs first and swaps in a context for the stored language. onCreate then sets the theme and
 * night mode before super.onCreate, inflates the layout and starts observing. Each event handler
 * acts only when the event's contentIfNotHandled value is non-null.
 */
package com.ralroto.ralroto.ui

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.navigation.NavOptions
import androidx.navigation.findNavController

import com.ralroto.ralroto.Event
import com.ralroto.ralroto.R
import com.ralroto.ralroto.core.StringsProvider
import com.ralroto.ralroto.data.local.UserInfo
import com.ralroto.ralroto.extensions.applyNewLocale
import com.ralroto.ralroto.extensions.observe
import com.ralroto.ralroto.forceupdate.ForceUpdateFragmentArgs
import com.ralroto.ralroto.main.data.UpdateAppInfo
import com.ralroto.ralroto.searchcountry.CountryRepository

import java.util.Locale

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class MainActivity : AppCompatActivity() {

    private val viewModel: MainActivityViewModel by viewModel()
    private val stringsProvider: StringsProvider by inject()
    private val countryRepository: CountryRepository by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Theme and night mode are set before super.onCreate so the activity is created and
        // inflated with them.
        setTheme(R.style.AppTheme_NoActionBar)
        AppCompatDelegate.setDefaultNightMode(UserInfo.appTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setupObservers()
        // WebView remote debugging is turned on only when the app is built as debuggable.
        if ((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
    }

    private fun setupObservers() {
        observe(viewModel.logoutEvent, ::navigateToSplash)
        observe(viewModel.forceUpdateEvent, ::navigateToForceUpdate)
    }

    private fun navigateToForceUpdate(event: Event<UpdateAppInfo>?) {
        event?.contentIfNotHandled?.let { info ->
            val args = ForceUpdateFragmentArgs(info).toBundle()
            // Popping up to nav_graph inclusively removes every destination of the graph, so back
            // cannot return from the force-update screen to earlier ones; single top avoids
            // stacking that screen twice.
            val options = NavOptions.Builder()
                .setLaunchSingleTop(true)
                .setPopUpTo(R.id.nav_graph, true)
                .build()
            findNavController(R.id.nav_host_fragment)
                .navigate(
                    R.id.forceUpdateFragment,
                    args,
                    options
                )
        }
    }

    private fun navigateToSplash(event: Event<Unit>?) {
        event?.contentIfNotHandled?.let {
            findNavController(R.id.nav_host_fragment)
                .navigate(R.id.splashFragment)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_settings -> true
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Runs before onCreate. The locale from UserInfo.language is pushed into the strings provider,
     * country data is cleared, and the locale-applied context becomes the base. With a null
     * context the first two steps are skipped and null is passed on.
     */
    override fun attachBaseContext(newBase: Context?) {
        val locale = Locale(UserInfo.language)
        newBase?.let {
            stringsProvider.updateResources(it, locale)
            countryRepository.cleanData()
        }
        super.attachBaseContext(newBase?.applyNewLocale(locale))
    }
}
