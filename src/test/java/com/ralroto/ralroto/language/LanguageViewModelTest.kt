package com.ralroto.ralroto.language

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.chibatching.kotpref.Kotpref
import com.ralroto.ralroto.core.StringsProviderImpl
import com.ralroto.ralroto.data.local.UserInfo
import com.ralroto.ralroto.data.repository.FlagsRepository
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LanguageViewModelTest {

    private val application: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun storedLanguageIsSelectedAndOnlyATappedOneIsSaved() {
        Kotpref.init(application)
        UserInfo.language = "en"
        val viewModel = LanguageViewModel(StringsProviderImpl(application), FlagsRepository())
        viewModel.init(false)
        viewModel.onNextClick()
        assertEquals("en", UserInfo.language)

        val items = viewModel.languageData.value!!.filterIsInstance<LanguageItem>()
        assertEquals(listOf("en" to true, "ru" to false), items.map { it.locale.language to it.isSelected })

        viewModel.onItemSelected(items[1])
        assertEquals(listOf(false, true), viewModel.languageData.value!!.map { (it as LanguageItem).isSelected })
        viewModel.onNextClick()
        assertEquals("ru", UserInfo.language)
    }
}
