/*
 * Checks that FlagsRepository finds a flag drawable by country code, ignoring case, and gives the
 * globe for an unknown or null code.
 */
package com.ralroto.ralroto.data.repository

import android.app.Application
import com.ralroto.ralroto.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FlagsRepositoryTest {

    private val flags = FlagsRepository()

    @Test
    fun flagIsFoundByCodeInAnyCaseElseGlobe() {
        assertEquals(R.drawable.ic_united_states_of_america_flag, flags.getFlagResByCountryCode("US"))
        assertEquals(R.drawable.ic_guyana_flag, flags.getFlagResByCountryCode("gy"))
        // "gf" maps to the France flag rather than to a flag of its own.
        assertEquals(R.drawable.ic_france_flag, flags.getFlagResByCountryCode("gf"))
        assertEquals(R.drawable.ic_globe, flags.getFlagResByCountryCode("xx"))
        assertEquals(R.drawable.ic_globe, flags.getFlagResByCountryCode(null))
    }
}
