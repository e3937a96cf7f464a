package com.ralroto.ralroto

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EventTest {

    @Test
    fun contentIsHandedOutOnce() {
        val event = Event("navigate")
        assertEquals("navigate", event.contentIfNotHandled)
        assertNull(event.contentIfNotHandled)
    }
}
