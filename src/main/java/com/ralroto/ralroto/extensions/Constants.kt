package com.ralroto.ralroto.extensions

/**
 * Internal constants for extensions
 */
private object Constants {
    /**
     * The object is private, so these values are visible only inside this file.
     */
    const val BIN_LENGTH: Int = 6
    const val SHOW_CARD_NUMBERS_SIZE: Int = 4
}
