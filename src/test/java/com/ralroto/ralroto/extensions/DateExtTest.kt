/*
 * Checks expireCardDate on MM/YY strings built relative to the current year. A past date, a month
 * of 13 and non-digit input count as expired, while a future date and the current month do not.
 */
package com.ralroto.ralroto.extensions

import android.app.Application
import java.util.Calendar
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DateExtTest {

    /**
     * Builds "MM/YY" from the current year plus an offset; year % 100 keeps the last two digits
     * and %02d pads them, so a year ending in 05 gives "05".
     */
    private fun inYears(years: Int, month: Int = 12): String {
        val year = Calendar.getInstance().get(Calendar.YEAR) + years
        return "%02d/%02d".format(month, year % 100)
    }

    @Test
    fun cardExpiryRule() {
        assertTrue(inYears(-2).expireCardDate())
        assertFalse(inYears(2, 1).expireCardDate())
        // Calendar.MONTH is zero-based, so adding one gives the current month as it is written on
        // a card.
        assertFalse(inYears(0, Calendar.getInstance().get(Calendar.MONTH) + 1).expireCardDate())
        assertTrue("13/30".expireCardDate())
        assertTrue("ab/30".expireCardDate())
    }
}
