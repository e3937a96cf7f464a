package com.ralroto.ralroto.data.error

/**
 * Класс содержит основные ошибки приложения с использованием обработки Retrofit.
 */
enum class ErrorType {
    /**
     * NETWORK comes from an IOException, SERVER from a parsed error body.
     */
    NETWORK,
    HTTP,
    SERVER,
    UNEXPECTED
}
