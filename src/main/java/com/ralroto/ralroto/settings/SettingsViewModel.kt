/*
 * Builds the settings menu model and turns item clicks into navigation events for
 * SettingsFragment. The list is a spacer DividerItem followed by one MenuListItem holding four
 * MenuItems whose ids are SettingsItemId names. The language and theme rows show the current
 * UserInfo values. updateLanguage and updateTheme write UserInfo and then rebuild the whole list
 * so those rows refresh, and onSettingItemClick maps a tapped id back to a NavigationPath.
 */
package com.ralroto.ralroto.settings

import androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_NO
import androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ralroto.ralroto.Event
import com.ralroto.ralroto.R
import com.ralroto.ralroto.core.StringsProvider
import com.ralroto.ralroto.core.adapter.SPACE_24_DIVIDER
import com.ralroto.ralroto.data.local.UserInfo
import com.ralroto.ralroto.main.adapter.items.DividerItem
import com.ralroto.ralroto.menu.adapter.items.MenuItem
import com.ralroto.ralroto.menu.adapter.items.MenuListItem

class SettingsViewModel(
    private val strings: StringsProvider
) : ViewModel() {

    /**
     * Every update assigns a newly built list; existing lists are not edited in place.
     */
    private val _items: MutableLiveData<List<Any>> = MutableLiveData()
    val items: LiveData<List<Any>> = _items

    /**
     * Each path is wrapped in Event, and SettingsFragment reads it through contentIfNotHandled.
     */
    private val _navigateTo: MutableLiveData<Event<NavigationPath>> = MutableLiveData()
    val navigateTo: LiveData<Event<NavigationPath>> = _navigateTo

    /**
     * Set synchronously, so the first observer receives the menu straight away.
     */
    init {
        _items.value = createMenuItems()
    }

    enum class SettingsItemId {
        PROFILE,
        SECURITY,
        LANGUAGE,
        THEME
    }

    sealed class NavigationPath {
        object OpenProfile : NavigationPath()
        object OpenSecurity : NavigationPath()
        object OpenLanguage : NavigationPath()
        object OpenTheme : NavigationPath()
    }

    /**
     * A null language changes nothing; otherwise the stored value and the menu are both updated.
     */
    fun updateLanguage(language: String?) {
        language?.let {
            UserInfo.language = language
            updateItems()
        }
    }

    fun updateTheme(theme: Int) {
        UserInfo.appTheme = theme
        updateItems()
    }

    fun onSettingItemClick(id: String) {
        // Ids are matched against the enum names used in createUserItem, so "THEME" gives
        // OpenTheme; any other id gives null and no event is sent.
        val path = when (id) {
            SettingsItemId.PROFILE.name -> NavigationPath.OpenProfile
            SettingsItemId.SECURITY.name -> NavigationPath.OpenSecurity
            SettingsItemId.LANGUAGE.name -> NavigationPath.OpenLanguage
            SettingsItemId.THEME.name -> NavigationPath.OpenTheme
            else -> null
        }
        path ?: return
        // postValue delivers the event on the main thread asynchronously, so this method can also
        // be called from a background thread.
        _navigateTo.postValue(
            Event(path)
        )
    }

    private fun updateItems() {
        _items.value = createMenuItems()
    }

    private fun createMenuItems(): List<Any> {
        val items = arrayListOf<Any>()
        // items.size is 0 at this point, so the divider's id is "0"; SPACE_24_DIVIDER matches the
        // DividerDelegate type registered in SettingsFragment.
        items.add(
            DividerItem(
                id = items.size.toString(),
                type = SPACE_24_DIVIDER
            )
        )

        items.add(
            MenuListItem(
                items = createUserItem()
            )
        )

        return items
    }

    private fun createUserItem(): List<MenuItem> {
        val items = arrayListOf<MenuItem>()

        items.add(
            MenuItem(
                id = SettingsItemId.PROFILE.name,
                title = strings.getString(R.string.profile),
                icon = R.drawable.ic_user
            )
        )

        items.add(
            MenuItem(
                id = SettingsItemId.SECURITY.name,
                title = strings.getString(R.string.security),
                icon = R.drawable.ic_lock
            )
        )

        items.add(
            MenuItem(
                id = SettingsItemId.LANGUAGE.name,
                title = strings.getString(R.string.language),
                icon = R.drawable.ic_globe,
                value = UserInfo.language?.getLanguageValue()
            )
        )

        items.add(
            MenuItem(
                id = SettingsItemId.THEME.name,
                title = strings.getString(R.string.theme),
                icon = R.drawable.ic_color,
                value = UserInfo.appTheme.getThemeValue()
            )
        )

        return items
    }

    /**
     * Only "ru" gets its own label, and every other language code falls back to English.
     */
    private fun String.getLanguageValue(): String {
        return when (this) {
            "ru" -> "Русский"
            else -> "English"
        }
    }

    /**
     * The receiver is nullable so an unset theme still works: MODE_NIGHT_YES shows dark,
     * MODE_NIGHT_NO shows light, and null or any other mode shows the auto label.
     */
    private fun Int?.getThemeValue(): String {
        val stringRes = when (this) {
            MODE_NIGHT_YES -> R.string.dark
            MODE_NIGHT_NO -> R.string.light
            else -> R.string.auto_theme
        }
        return strings.getString(stringRes)
    }
}
