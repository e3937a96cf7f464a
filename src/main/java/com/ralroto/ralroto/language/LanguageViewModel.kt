/*
 * Builds the row list for a language picker and tracks which language the user taps. init puts
 * optional settings header rows and one LanguageItem per supported tag into languageData.
 * onItemSelected rewrites that list so only the tapped item is flagged, then publishes that item
 * as selectedLanguage. onNextClick writes the chosen tag to UserInfo.language. init must run
 * first, because selection maps over the current list and leaves it null while no list exists.
 */
package com.ralroto.ralroto.language

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.ralroto.ralroto.R
import com.ralroto.ralroto.core.StringsProvider
import com.ralroto.ralroto.core.adapter.DIVIDER_LINE
import com.ralroto.ralroto.core.adapter.SPACE_24_DIVIDER
import com.ralroto.ralroto.data.local.UserInfo
import com.ralroto.ralroto.data.repository.FlagsRepository
import com.ralroto.ralroto.main.adapter.items.DividerItem
import com.ralroto.ralroto.settings.SettingsDetailTitleItem

import java.util.Locale

class LanguageViewModel(
    private val strings: StringsProvider,
    private val flagsRepository: FlagsRepository
) : ViewModel() {

    private val _languageData = MutableLiveData<List<Any>>()
    private val _selectedLanguage = MutableLiveData<LanguageItem>()

    val selectedLanguage: LiveData<LanguageItem> = _selectedLanguage
    val languageData: LiveData<List<Any>> = _languageData

    /**
     * This order is the display order, and the first entry never gets a divider above it.
     */
    private val listOfLocaleTag = listOf(
        EN, RU
    )

    fun init(isSettings: Boolean) {
        _languageData.value = createItems(isSettings)
    }

    fun onItemSelected(item: LanguageItem) {
        // Items are replaced with copies rather than changed in place. The tapped item is matched
        // by ==, so it must equal the instance now in the list. It becomes selected, and any
        // previously selected item is cleared.
        _languageData.value = _languageData.value?.map { languageItem ->
            if (languageItem is LanguageItem) {
                when {
                    languageItem == item -> languageItem.copy(isSelected = true)
                    languageItem.isSelected -> languageItem.copy(isSelected = false)
                    else -> languageItem
                }
            } else {
                languageItem
            }
        }
        _selectedLanguage.value = item
    }

    /**
     * Does nothing until a language has been tapped.
     */
    fun onNextClick() {
        selectedLanguage.value?.let {
            UserInfo.language = it.locale.toLanguageTag()
        }
    }

    private fun createItems(isSettings: Boolean): List<Any> {
        return mutableListOf<Any>().apply {
            addAll(createTitle(isSettings))
            addAll(createLanguageItems(isSettings))
        }
    }

    private fun createLanguageItems(isSettings: Boolean): List<Any> {
        val list = mutableListOf<Any>()
        // Falls back to the device language code when nothing is stored, so a default locale of
        // ru-RU gives ru and marks the ru row selected.
        val selectedTag = UserInfo.language ?: Locale.getDefault().language
        listOfLocaleTag.forEachIndexed { index, localeTag ->
            val locale = Locale.forLanguageTag(localeTag)
            // Dividers go only between rows in settings mode, so en and ru give en,
            // DividerItem("1"), ru.
            if (index != 0 && isSettings) {
                list.add(DividerItem(index.toString(), DIVIDER_LINE))
            }
            list.add(
                LanguageItem(
                    getLogoByLocale(localeTag),
                    locale,
                    locale.getDisplayName(locale).capitalize(),
                    localeTag == selectedTag
                )
            )
        }
        return list
    }

    private fun getLogoByLocale(localeTag: String): Int {
        // Flags are looked up by country code, and en is looked up as gb.
        val preparedCountryCodeTag = when (localeTag) {
            EN -> GB
            else -> localeTag
        }
        val flagRes = flagsRepository.getFlagResByCountryCode(preparedCountryCodeTag)
        // A result of 0 means no flag was found, so the UK flag is used instead.
        return if (flagRes == 0) R.drawable.ic_united_kingdom_flag else flagRes
    }

    private fun createTitle(isSettings: Boolean): List<Any> {
        return if (isSettings) {
            mutableListOf<Any>().apply {
                add(DividerItem("", SPACE_24_DIVIDER))
                add(
                    SettingsDetailTitleItem(
                        strings.getString(R.string.language),
                        R.drawable.ic_globe
                    )
                )
                add(DividerItem("", SPACE_24_DIVIDER))
            }
        } else {
            emptyList()
        }
    }

    companion object {
        private const val EN = "en"
        private const val RU = "ru"
        private const val GB = "gb"
    }
}
