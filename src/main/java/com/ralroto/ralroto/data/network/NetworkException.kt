/*
 * Throwable carrying an error code and optional URL; its message is errorMessage.
 */
package com.ralroto.ralroto.data.network

data class NetworkException(
    val errorCode: Int,
    val url: String?,
    val errorMessage: String?
) : Throwable(errorMessage)
