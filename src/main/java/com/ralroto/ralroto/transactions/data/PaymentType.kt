/*
 * Payment kinds, matched by constant name; card2card is the only one.
 */
package com.ralroto.ralroto.transactions.data

enum class PaymentType {
    card2card
}
