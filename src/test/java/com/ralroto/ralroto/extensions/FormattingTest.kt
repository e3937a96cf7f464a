/*
 * Checks that rouble prices are grouped by thousands with a comma decimal and a ₽ suffix, and that
 * a card number is masked down to its last four digits.
 */
package com.ralroto.ralroto.extensions

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FormattingTest {

    // The Russian grouping separator is a no-break space.
    private fun String.plainSpaces() = replace('\u00A0', ' ').replace('\u202F', ' ')

    @Test
    fun pricesAreRoublesGroupedByThousands() {
        // plainSpaces turns the formatter's no-break spaces into plain ones, so the expected
        // strings can be written with ordinary spaces.
        assertEquals("1 500 ₽", 1500.getFormattedRubPrice().plainSpaces())
        // A fractional amount keeps its one decimal digit after a comma.
        assertEquals("1 234,5 ₽", 1234.5.getFormattedRubPrice().plainSpaces())
    }

    @Test
    fun cardNumberShowsOnlyItsLastFourDigits() {
        assertEquals("** 9012", "4276 1234 5678 9012".getFilteredCardNumber())
    }
}
