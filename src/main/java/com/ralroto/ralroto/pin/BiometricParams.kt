/*
 * Bundles prompt settings with the crypto object so both reach BiometricPrompt.authenticate
 * together.
 */
package com.ralroto.ralroto.pin

import androidx.biometric.BiometricPrompt

data class BiometricParams(
    val promptInfo: BiometricPrompt.PromptInfo,
    val cryptoObject: BiometricPrompt.CryptoObject
)
