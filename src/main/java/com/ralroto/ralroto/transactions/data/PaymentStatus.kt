/*
 * Payment states; Gson matches these lowercase constant names to JSON strings.
 */
package com.ralroto.ralroto.transactions.data

enum class PaymentStatus {
    deposited, processing, canceled
}
