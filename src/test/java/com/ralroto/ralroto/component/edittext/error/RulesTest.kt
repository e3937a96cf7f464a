/*
 * Checks the card number, expiry date and email rules on sample inputs, including ungrouped,
 * short, past, null and empty values.
 */
package com.ralroto.ralroto.component.edittext.error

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
class RulesTest {

    @Test
    fun cardNumberNeedsSixteenGroupedDigitsPassingLuhn() {
        val rule = CardNumberRule()
        // Only the space-grouped form passes; the same digits ungrouped fail.
        assertTrue(rule.validate("4111 1111 1111 1111"))
        assertFalse(rule.validate("4111 1111 1111 1112"))
        assertFalse(rule.validate("4111111111111111"))
        assertFalse(rule.validate(null))
    }

    @Test
    fun dateNeedsFullMonthAndYearNotExpired() {
        // The two-digit next year, zero-padded, so the date is always in the future.
        val nextYear = (Calendar.getInstance().get(Calendar.YEAR) + 1) % 100
        val rule = DateRule()
        assertTrue(rule.validate("01/%02d".format(nextYear)))
        // A one-digit month fails even when the date is valid.
        assertFalse(rule.validate("1/%02d".format(nextYear)))
        // A past year fails.
        assertFalse(rule.validate("01/20"))
    }

    @Test
    fun emailMustBeAnAddress() {
        val rule = EmailRule()
        assertTrue(rule.validate("anna@mail.example"))
        assertFalse(rule.validate("anna.mail.example"))
        // An empty string is not an address.
        assertFalse(rule.validate(""))
    }
}
