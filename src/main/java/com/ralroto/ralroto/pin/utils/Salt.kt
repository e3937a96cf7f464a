/*
 * Returns a fresh 16-byte salt from SecureRandom on each call.
 */
package com.ralroto.ralroto.pin.utils

import java.security.SecureRandom

object Salt {

    private const val SALT_LENGTH = 16

    fun generate(): ByteArray = ByteArray(SALT_LENGTH).also { SecureRandom().nextBytes(it) }
}
