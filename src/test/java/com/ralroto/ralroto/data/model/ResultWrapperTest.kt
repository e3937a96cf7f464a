package com.ralroto.ralroto.data.model

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResultWrapperTest {

    @Test
    fun stateIsHandledOnceButStaysReadable() {
        val error = IllegalStateException("refused")
        val result = ResultWrapper.failure<Unit, Throwable>(error)
        assertEquals(ResultWrapper.State.FAILURE, result.stateIfNotHandled)
        assertNull(result.stateIfNotHandled)
        assertEquals(ResultWrapper.State.FAILURE, result.state)
        assertEquals(error, result.error)
        assertFalse(result.isLoading)
        assertTrue(ResultWrapper.loading<Unit, Throwable>().isLoading)
    }
}
