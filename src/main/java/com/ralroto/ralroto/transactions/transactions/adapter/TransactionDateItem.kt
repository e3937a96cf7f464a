/*
 * Holds the date text for one date row in the transaction adapter.
 */
package com.ralroto.ralroto.transactions.transactions.adapter

data class TransactionDateItem(val date: String)
