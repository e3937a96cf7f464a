package com.ralroto.ralroto

import java.lang.reflect.Proxy

/**
 * A Retrofit service interface whose calls are answered by [answer] from the method name and the
 * request body; a suspend call gets its answer at once.
 */
inline fun <reified T> fakeService(crossinline answer: (method: String, body: Any?) -> Any?): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
        answer(method.name, args?.firstOrNull())
    } as T
