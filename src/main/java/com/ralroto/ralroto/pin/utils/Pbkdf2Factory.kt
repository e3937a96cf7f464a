package com.ralroto.ralroto.pin.utils

import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/**
 * Derives a 256-bit key from the PIN hash and a salt; the same input gives the same key. Its bytes
 * are a multiple of the AES block, as the biometric cipher (no padding) encrypts them.
 */
object Pbkdf2Factory {

    // HmacSHA1 is the PBKDF2 that every supported Android version has (API 23 and up).
    private const val ALGORITHM = "PBKDF2WithHmacSHA1"
    private const val ITERATIONS = 10000
    private const val KEY_LENGTH = 256

    fun createKey(password: CharArray, salt: ByteArray): SecretKey {
        val spec = PBEKeySpec(password, salt, ITERATIONS, KEY_LENGTH)
        try {
            val encoded = SecretKeyFactory.getInstance(ALGORITHM).generateSecret(spec).encoded
            return SecretKeySpec(encoded, "AES")
        } finally {
            spec.clearPassword()
        }
    }
}
