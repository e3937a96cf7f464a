/*
 * Holds the rows of a theme picker and tracks which choice the user tapped. In settings the list
 * starts with a spaced title block and has line dividers between the three theme choices;
 * elsewhere it holds the bare choices. init fills themeData once per ViewModel. onItemSelected
 * then rewrites that list, flagging rows equal to the tapped item and clearing the rest, and
 * publishes the item on selectedTheme. The first flags come from comparing the stored
 * UserInfo.appTheme with the AppCompatDelegate night modes.
 */
package com.ralroto.ralroto.setuptheme

import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.ralroto.ralroto.R
import com.ralroto.ralroto.core.StringsProvider
import com.ralroto.ralroto.core.adapter.DIVIDER_LINE
import com.ralroto.ralroto.core.adapter.SPACE_24_DIVIDER
import com.ralroto.ralroto.data.local.UserInfo
import com.ralroto.ralroto.main.adapter.items.DividerItem
import com.ralroto.ralroto.settings.SettingsDetailTitleItem

class ThemeSetupViewModel(private val strings: StringsProvider) : ViewModel() {

  private val _themeData = MutableLiveData<List<Any>>()
  private val _selectedTheme = MutableLiveData<ThemeItem>()
  val selectedTheme: LiveData<ThemeItem>
    get() = _selectedTheme
  val themeData: LiveData<List<Any>>
    get() = _themeData

  /**
   * Builds the list once; a recreated view keeps the rows as tapped, in step with selectedTheme.
   */
  fun init(isSettings: Boolean) {
    _themeData.value = _themeData.value ?: createItems(isSettings)
  }

  fun onItemSelected(item: ThemeItem) {
    // If init has not run, the list is null and stays null, yet selectedTheme is still set below.
    _themeData.value = _themeData.value?.map { row ->
      when (row) {
        !is ThemeItem -> row
        // The match uses ThemeItem equality, so the tapped item must carry the same field values
        // as its row. A row equal to it is set selected even if it already was.
        item -> row.copy(isSelected = true)
        else -> if (row.isSelected) row.copy(isSelected = false) else row
      }
    }
    _selectedTheme.value = item
  }

  private fun createItems(isSettings: Boolean): List<Any> =
    createTitle(isSettings) + createThemeItems(isSettings)

  /**
   * Outside settings no title rows are added, so the theme choices come first.
   */
  private fun createTitle(isSettings: Boolean): List<Any> = if (isSettings) {
    listOf(
      DividerItem("", SPACE_24_DIVIDER),
      SettingsDetailTitleItem(
        strings.getString(R.string.theme),
        R.drawable.ic_color
      ),
      DividerItem("", SPACE_24_DIVIDER)
    )
  } else listOf()

  /**
   * The stored mode is read once here, and each choice is marked selected when its
   * AppCompatDelegate mode equals it.
   */
  private fun createThemeItems(isSettings: Boolean) = UserInfo.appTheme.let { theme ->
    mutableListOf<Any>().apply {
      add(
        ThemeItem(
          R.drawable.ic_loading,
          R.string.system_theme,
          AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM,
          theme == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        )
      )
      // The divider's first argument is the list size at that moment. That is "1" here and "3"
      // before the dark choice, so the two dividers get different values.
      if (isSettings) add(
        DividerItem(
          this.size.toString(),
          DIVIDER_LINE
        )
      )
      add(
        ThemeItem(
          R.drawable.ic_light_mood,
          R.string.light_theme,
          AppCompatDelegate.MODE_NIGHT_NO,
          theme == AppCompatDelegate.MODE_NIGHT_NO
        )
      )
      if (isSettings) add(
        DividerItem(
          this.size.toString(),
          DIVIDER_LINE
        )
      )
      add(
        ThemeItem(
          R.drawable.ic_dark_mood,
          R.string.dark_theme,
          AppCompatDelegate.MODE_NIGHT_YES,
          theme == AppCompatDelegate.MODE_NIGHT_YES
        )
      )
    }
  }
}
