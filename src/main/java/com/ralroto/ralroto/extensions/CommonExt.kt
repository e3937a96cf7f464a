package com.ralroto.ralroto.extensions

/**
 * Helper method to provide implicit null checkup
 * Returns unwrapped array of [T] in passed [block]
 * if only all passed params are not null
 */
inline fun <T : Any> ifLet(
    vararg elements: T?,
    block: List<T>.() -> Unit
) {
    // A single null element skips the block. With no elements, the block still runs with an empty
    // list.
    if (elements.all { it != null }) {
        block(elements.filterNotNull())
    }
}
