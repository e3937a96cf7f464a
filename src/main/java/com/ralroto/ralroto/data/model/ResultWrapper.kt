package com.ralroto.ralroto.data.model

/**
 * The state of a request for the screen: loading, or its data, or its error. [state] may be read
 * any number of times, [stateIfNotHandled] only once.
 */
class ResultWrapper<T, E : Throwable> private constructor(
    val state: State,
    val data: T? = null,
    val error: E? = null
) {

    enum class State { LOADING, SUCCESS, FAILURE }

    private var hasBeenHandled = false

    val isLoading: Boolean
        get() = state == State.LOADING

    val stateIfNotHandled: State?
        get() = if (hasBeenHandled) {
            null
        } else {
            hasBeenHandled = true
            state
        }

    companion object {
        fun <T, E : Throwable> loading() = ResultWrapper<T, E>(State.LOADING)

        fun <T, E : Throwable> success(data: T) = ResultWrapper<T, E>(State.SUCCESS, data = data)

        fun <T, E : Throwable> failure(error: E) = ResultWrapper<T, E>(State.FAILURE, error = error)
    }
}
