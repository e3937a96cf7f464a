package com.ralroto.ralroto.transactions

import android.os.Looper
import com.ralroto.ralroto.cards.data.Card
import com.ralroto.ralroto.cards.data.CardInfo
import com.ralroto.ralroto.core.StringsProvider
import com.ralroto.ralroto.data.service.ApiService
import com.ralroto.ralroto.transactions.data.PaymentStatus
import com.ralroto.ralroto.transactions.data.PaymentType
import com.ralroto.ralroto.transactions.data.Transaction
import java.lang.reflect.Proxy
import java.util.Date
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/**
 * An ApiService whose calls go to [answer] by method name, with the call's arguments (a suspend
 * call's continuation left out). Whatever it returns is the call's result.
 */
fun fakeApi(answer: (name: String, args: List<Any?>) -> Any?): ApiService =
    Proxy.newProxyInstance(ApiService::class.java.classLoader, arrayOf(ApiService::class.java)) { proxy, method, args ->
        when (method.name) {
            "toString" -> "fakeApi"
            "hashCode" -> System.identityHashCode(proxy)
            "equals" -> proxy === args?.get(0)
            else -> answer(method.name, args.orEmpty().toList().dropLast(1))
        }
    } as ApiService

/** Strings by resource id, formatted as "id:args" so tests can tell which one was asked for. */
val fakeStrings: StringsProvider =
    Proxy.newProxyInstance(StringsProvider::class.java.classLoader, arrayOf(StringsProvider::class.java)) { _, method, args ->
        if (method.name == "getString") args.orEmpty().joinToString(":") { if (it is Array<*>) it.joinToString() else "$it" } else null
    } as StringsProvider

/** Runs the main looper until [done] holds, letting the repositories' IO threads finish. */
fun settle(done: () -> Boolean) {
    repeat(300) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(10)
    }
    fail("condition not reached")
}

fun card(id: String, number: String) =
    Card(id, null, number, "Owner $id", CardInfo("visa", null, "light.png", "dark.png"), null, null)

fun transaction(id: String, createdAt: Date, status: PaymentStatus = PaymentStatus.deposited, favoriteId: String? = null) =
    Transaction(
        id, "remote-$id", status, PaymentType.card2card, card("1", "4111111111111111"), card("2", "5500000000000004"),
        1000.0, 15.0, createdAt, createdAt, "https://receipt/$id", favoriteId, null
    )
