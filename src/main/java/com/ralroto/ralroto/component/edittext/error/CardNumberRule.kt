/*
 * Accepts 19-character input, such as four space-separated groups of four digits, that passes the
 * Luhn checksum.
 */
package com.ralroto.ralroto.component.edittext.error

import com.ralroto.ralroto.R

class CardNumberRule : Rule(R.string.invalid_card_number) {
    override fun validate(value: String?): Boolean {
        return value?.length == 19 && luhnCheck(value)
    }

    private fun luhnCheck(cardNumber: String?): Boolean {
        val cardNumberClean = cardNumber?.replace(" ", "")
        if (cardNumberClean == null || cardNumberClean.length < 2) {
            return false
        }
        return cardNumberClean
            .reversed()
            .mapIndexed { index, c ->
                if (c.isDigit().not()) return false
                // Every second digit from the right is doubled, and results over 9 lose 9, so 7
                // becomes 14, then 5. Any non-digit makes luhnCheck return false.
                if (index % 2 != 0) return@mapIndexed c.toString().toInt() * 2
                c.toString().toInt()
            }
            .map { if (it > 9) it - 9 else it }
            .sum() % 10 == 0
    }
}
