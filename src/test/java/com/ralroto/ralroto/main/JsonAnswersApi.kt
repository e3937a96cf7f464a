package com.ralroto.ralroto.main

import android.os.Looper
import androidx.lifecycle.LiveData
import com.google.gson.Gson
import com.ralroto.ralroto.data.service.ApiService
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Proxy
import java.lang.reflect.WildcardType
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.ResponseBody.Companion.toResponseBody
import org.robolectric.Shadows.shadowOf
import retrofit2.HttpException
import retrofit2.Response

/**
 * An ApiService for view model tests: each endpoint answers the JSON given for its method name,
 * read by Gson as the method's return type (wrapped in a 200 Response where the method returns
 * one); an endpoint with no answer fails with HTTP 500. Every call is recorded with its arguments.
 */
class JsonAnswersApi(
    private val answers: Map<String, String>,
    private val delaysMillis: Map<String, Long> = emptyMap()
) : InvocationHandler {

    val calls: MutableList<Pair<String, List<Any?>>> = CopyOnWriteArrayList()

    val service: ApiService = Proxy.newProxyInstance(
        ApiService::class.java.classLoader, arrayOf(ApiService::class.java), this
    ) as ApiService

    fun argumentsOf(methodName: String): List<Any?> = calls.filter { it.first == methodName }.map { it.second.first() }

    override fun invoke(proxy: Any, method: Method, args: Array<out Any?>?): Any? {
        // The last argument of a suspend function is its continuation.
        calls.add(method.name to args.orEmpty().dropLast(1))
        delaysMillis[method.name]?.let { Thread.sleep(it) }
        val json = answers[method.name]
            ?: throw HttpException(Response.error<Any>(500, "{}".toResponseBody()))
        val continuationType = method.genericParameterTypes.last() as ParameterizedType
        val returnType = (continuationType.actualTypeArguments[0] as WildcardType).lowerBounds[0]
        return if (returnType is ParameterizedType && returnType.rawType == Response::class.java) {
            Response.success(Gson().fromJson<Any>(json, returnType.actualTypeArguments[0]))
        } else {
            Gson().fromJson<Any>(json, returnType)
        }
    }
}

/** Runs the main looper until the value satisfies the condition (the loads run on Dispatchers.IO), or 5 s pass. */
fun <T> LiveData<T>.awaitValue(condition: (T?) -> Boolean): T? {
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition(value)) return value
        Thread.sleep(10)
    }
    return value
}

/** The value once the main looper has run what is posted to it. */
fun <T> LiveData<T>.idleValue(): T? {
    shadowOf(Looper.getMainLooper()).idle()
    return value
}

const val PROFILE_JSON = """{"full_name": "Anna Berg", "email": "anna@example.com",
    "country": {"id": 7, "name": "Latvia", "code": "LV", "flag_url": "", "phone_prefix": "+371"},
    "city": "Riga", "zip_code": "LV-1010", "address": "Brivibas 1", "has_payments": true}"""
