package com.ralroto.ralroto

/**
 * One-shot content for LiveData: the first read of [contentIfNotHandled] gets it, later reads get
 * null, so a re-delivered value (after a rotation, a new observer) is not acted on twice.
 */
open class Event<out T>(private val content: T) {

    private var hasBeenHandled = false

    val contentIfNotHandled: T?
        get() = if (hasBeenHandled) {
            null
        } else {
            hasBeenHandled = true
            content
        }
}
