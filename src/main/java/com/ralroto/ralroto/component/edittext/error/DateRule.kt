/*
 * Accepts a date only when it is exactly five characters long and expireCardDate returns false for
 * it. Null input and any other length fail.
 */
package com.ralroto.ralroto.component.edittext.error

import com.ralroto.ralroto.R
import com.ralroto.ralroto.extensions.expireCardDate

class DateRule : Rule(R.string.invalid_expire_date) {
    override fun validate(value: String?): Boolean {
        return value?.length?.let { length ->
            if (length == 5) {
                !value.expireCardDate()
            } else {
                null
            }
        } ?: false
    }
}
