/*
 * Drives the menu screen by publishing an ordered list of row objects through items and navigation
 * requests through navigateTo. On creation it starts watching the locally stored profile and
 * launches a fetch of the profile. Each emission from either source rebuilds the whole list, and
 * the user name row appears only when the name is non-null. Menu clicks arrive as the name string
 * of a MenuItemId constant and are mapped to a NavigationPath.
 */
package com.ralroto.ralroto.menu

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralroto.ralroto.Event
import com.ralroto.ralroto.R
import com.ralroto.ralroto.core.StringsProvider
import com.ralroto.ralroto.core.adapter.SPACE_16_DIVIDER
import com.ralroto.ralroto.core.adapter.SPACE_24_DIVIDER
import com.ralroto.ralroto.core.adapter.items.VisaItem
import com.ralroto.ralroto.data.repository.LogoutRepository
import com.ralroto.ralroto.main.adapter.items.DividerItem
import com.ralroto.ralroto.menu.adapter.items.MenuItem
import com.ralroto.ralroto.menu.adapter.items.MenuListItem
import com.ralroto.ralroto.menu.adapter.items.MenuUserNameItem
import com.ralroto.ralroto.profile.ProfileRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * ViewModel-класс для хранения и обработки данных Fragment Menu
 */
class MenuViewModel(
  private val strings: StringsProvider,
  private val profileRepository: ProfileRepository,
  private val logoutRepository: LogoutRepository,
) :
  ViewModel() {
  /**
   * Holds row objects of different kinds (dividers, the name row, grouped menu lists, the Visa
   * row) typed as Any, so whatever consumes the list has to tell them apart by their runtime type.
   */
  private val _items = MutableLiveData<List<Any>>()
  val items: LiveData<List<Any>> = _items

  private val _navigateTo = MutableLiveData<Event<NavigationPath>>()
  val navigateTo: LiveData<Event<NavigationPath>> = _navigateTo

  /**
   * Holds the running profile fetch so that a repeated loadProfile call cancels the previous fetch
   * before starting a new one.
   */
  private var apiJob: Job? = null

  /**
   * Both calls launch work in viewModelScope, so the observer and the fetch stop when the
   * ViewModel is cleared.
   */
  init {
    observeUpdateProfile()
    loadProfile()
  }

  private fun observeUpdateProfile() {
    // Every emission rebuilds the list. A null profile or a null fullName drops the name row and
    // its divider.
    profileRepository.getLocalProfile().onEach {
      updateMenuItems(it?.fullName)
    }.launchIn(viewModelScope)
  }

  fun onMenuItemClick(menuItemId: String) {
    // Matches on enum constant names, so "CARDS" yields OpenCards. NAME and any unknown string
    // give null, and then nothing is posted.
    val navigationPath = when (menuItemId) {
      MenuItemId.CARDS.name -> NavigationPath.OpenCards
      MenuItemId.FAVORITE_TRANSACTIONS.name -> NavigationPath.OpenFavoriteTransactions
      MenuItemId.TRANSACTIONS.name -> NavigationPath.OpenTransactions
      MenuItemId.SETTINGS.name -> NavigationPath.OpenSettings
      MenuItemId.SUPPORT.name -> NavigationPath.OpenSupport
      MenuItemId.ABOUT.name -> NavigationPath.OpenAboutApp
      // The dialog text is read from string resources when the click happens and is carried inside
      // the path object.
      MenuItemId.VISA.name -> NavigationPath.OpenVisaDialog(
        title = strings.getString(R.string.visa_title),
        description = strings.getString(R.string.visa_description)
      )
      else -> null
    }

    // postValue delivers the value to the main thread later, so this method can be called from any
    // thread.
    navigationPath?.let { _navigateTo.postValue(Event(it)) }
  }

  private fun loadProfile() {
    apiJob?.cancel()
    apiJob = viewModelScope.launch {
      // Fetch errors are only printed. The list then keeps whatever the local profile observer
      // last produced.
      profileRepository.getProfile().catch {
        it.printStackTrace()
      }.collect {
        updateMenuItems(it.fullName)
      }
    }
  }

  private fun updateMenuItems(userName: String?) {
    // setValue must run on the main thread. Both callers run in viewModelScope, whose dispatcher
    // is the main one.
    _items.value = createMenuItems(userName)
  }

  /**
   * With a non-null name the list has 9 entries: a divider and the name row, a divider and the
   * business group, a divider, the Visa row, then a divider and the settings group. With a null
   * name it has 7 entries.
   */
  private fun createMenuItems(userName: String? = null): List<Any> {
    val items = mutableListOf<Any>()
    userName?.let {
      items.add(DividerItem(MenuItemId.NAME.name, SPACE_16_DIVIDER))
      items.add(MenuUserNameItem(userName))
    }
    items.add(DividerItem(ItemId.BUSINESS.name, SPACE_24_DIVIDER))
    items.add(MenuListItem(ItemId.BUSINESS.name, createBusinessItem()))
    items.add(DividerItem(ItemId.SETTINGS.name, SPACE_16_DIVIDER))
    items.add(VisaItem())
    items.add(DividerItem(ItemId.SETTINGS.name, SPACE_16_DIVIDER))
    items.add(MenuListItem(ItemId.SETTINGS.name, createSettingsItem()))
    return items
  }

  /**
   * Only delegates to the repository. It neither clears items nor posts any navigation.
   */
  fun logoutUser() {
    logoutRepository.onLogout()
  }

  /**
   * Entry ids are MenuItemId names, which onMenuItemClick maps back to a NavigationPath.
   */
  private fun createBusinessItem() = mutableListOf<MenuItem>().apply {
    add(
      MenuItem(
        MenuItemId.CARDS.name,
        strings.getString(R.string.my_cards),
        R.drawable.ic_credit_card
      )
    )
    add(
      MenuItem(
        MenuItemId.FAVORITE_TRANSACTIONS.name,
        strings.getString(R.string.favorite_transactions),
        R.drawable.ic_love
      )
    )
    add(
      MenuItem(
        MenuItemId.TRANSACTIONS.name,
        strings.getString(R.string.transactions),
        R.drawable.ic_receipt
      ),

      )
  }

  private fun createSettingsItem() = mutableListOf<MenuItem>().apply {
    add(
      MenuItem(
        MenuItemId.SETTINGS.name,
        strings.getString(R.string.settings),
        R.drawable.ic_settings
      )
    )
    add(
      MenuItem(
        MenuItemId.SUPPORT.name,
        strings.getString(R.string.support),
        R.drawable.ic_messaging
      )
    )
    add(
      MenuItem(
        MenuItemId.ABOUT.name,
        strings.getString(R.string.about_app),
        R.drawable.ic_info
      )
    )
  }

  enum class ItemId {
    BUSINESS, SETTINGS
  }

  /**
   * NAME serves only as a divider id here, and onMenuItemClick maps it to no route.
   */
  enum class MenuItemId {
    NAME, CARDS, FAVORITE_TRANSACTIONS, TRANSACTIONS, VISA, SETTINGS, SUPPORT, ABOUT
  }

  /**
   * Routes without data are singleton objects. The dialog route is a data class because it carries
   * its title and description.
   */
  sealed class NavigationPath {
    object OpenCards : NavigationPath()
    object OpenFavoriteTransactions : NavigationPath()
    object OpenTransactions : NavigationPath()
    object OpenSupport : NavigationPath()
    object OpenSettings : NavigationPath()
    object OpenAboutApp : NavigationPath()
    data class OpenVisaDialog(
      val title: String,
      val description: String,
    ) : NavigationPath()
  }
}
