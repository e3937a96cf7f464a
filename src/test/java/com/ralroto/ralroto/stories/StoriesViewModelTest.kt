package com.ralroto.ralroto.stories

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.chibatching.kotpref.Kotpref
import com.ralroto.ralroto.core.StringsProviderImpl
import com.ralroto.ralroto.main.JsonAnswersApi
import com.ralroto.ralroto.main.awaitValue
import com.ralroto.ralroto.main.idleValue
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StoriesViewModelTest {

    private val application: Application = ApplicationProvider.getApplicationContext()

    private val api = JsonAnswersApi(
        mapOf(
            "getStories" to """[
                {"id": "a", "title": "A", "short_description": "a", "image": "https://img/a", "read": true},
                {"id": "b", "title": "B", "short_description": "b", "image": "https://img/b", "description": "<p>B</p>"},
                {"id": "c", "title": "C", "short_description": "c", "image": "https://img/c", "url": "https://c.example"}]""",
            "markStoryViewed" to "{}"
        )
    )

    @Test
    fun pagesStartAtTheOpenedStoryMarkEachUnreadStoryOnceAndCloseAfterTheLast() {
        Kotpref.init(application)
        val viewModel = StoriesViewModel(StoriesRepository(api.service), StringsProviderImpl(application))
        viewModel.setStoryId("b")
        viewModel.loadStories()

        assertEquals(1, viewModel.storyPage.awaitValue { it != null }?.startIndex)
        viewModel.onStepChanged(1)
        viewModel.onActionClick()
        assertEquals(StoriesViewModel.Action.OpenBottomSheet("<p>B</p>"), viewModel.action.idleValue())
        viewModel.onStepChanged(0)
        viewModel.onStepChanged(2)
        viewModel.onActionClick()
        assertEquals(StoriesViewModel.Action.OpenWebView("https://c.example"), viewModel.action.idleValue())
        viewModel.onStepChanged(1)
        viewModel.onStepChanged(3)
        assertEquals(StoriesViewModel.Action.Close, viewModel.action.idleValue())

        repeat(100) { if (api.calls.count { it.first == "markStoryViewed" } < 2) Thread.sleep(10) }
        // Each request runs on its own IO coroutine, so they may arrive in either order.
        assertEquals(listOf("b", "c"), api.argumentsOf("markStoryViewed").map { (it as StoryReadRequest).id }.sorted())
    }
}
