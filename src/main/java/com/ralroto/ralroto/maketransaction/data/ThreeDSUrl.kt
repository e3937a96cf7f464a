package com.ralroto.ralroto.maketransaction.data

/**
 * The bank's 3-D Secure page the payment is confirmed on.
 */
data class ThreeDSUrl(val url: String)
