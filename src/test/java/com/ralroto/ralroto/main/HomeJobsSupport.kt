package com.ralroto.ralroto.main

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chaos.view.PinView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ralroto.ralroto.AppTest
import com.ralroto.ralroto.R
import com.ralroto.ralroto.reopen
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** The texts of the shown TextViews under this view, in layout order. */
fun View.shownTexts(): List<String> = when {
    !isShown -> emptyList()
    this is TextView -> listOf(label())
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).shownTexts() }
    else -> emptyList()
}

/** A TextView's text with the no-break spaces of formatted amounts read as plain ones. */
private fun TextView.label() = text.toString().replace('\u00A0', ' ').replace('\u202F', ' ')

/** The shown view under this one whose text is [text]. */
fun View.withText(text: String): View =
    checkNotNull(find { it is TextView && it.isShown && it.label() == text }) { "no \"$text\" among ${shownTexts()}" }

fun View.find(match: (View) -> Boolean): View? = when {
    match(this) -> this
    this is ViewGroup -> (0 until childCount).asSequence().mapNotNull { getChildAt(it).find(match) }.firstOrNull()
    else -> null
}

fun AppTest.screen(): View = shownFragment().requireView()

/** Taps the text, once shown, where a finger would: on the nearest view that takes the click. */
fun AppTest.tap(text: String, on: View = screen()) {
    waitUntil { text in on.shownTexts() }
    generateSequence(on.withText(text)) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
    idle()
}

/** Signs in, opens the menu from home, then taps [entries] in turn. */
fun AppTest.openFromMenu(vararg entries: String) {
    signInToHome()
    screen().findViewById<View>(R.id.vMenuIcon).performClick()
    waitFor(R.id.menuFragment)
    entries.forEach { tap(it) }
}

/** Pulls the home list down as a finger does: the layout shows its spinner and tells its listener. */
fun AppTest.pullToRefresh() {
    val layout = screen().findViewById<SwipeRefreshLayout>(R.id.vSwipeToRefresh)
    layout.isRefreshing = true
    val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(layout)
    (listener as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    idle()
}

/** Closes the app and opens it again: the returning user enters the PIN and lands home. */
fun AppTest.reopenWithPin(pin: String = "1234") {
    reopen()
    waitFor(R.id.inputPinCodeFragment)
    screen().findViewById<PinView>(R.id.vPin).setText(pin)
    waitFor(R.id.MainFragment)
}

/** A request to the stand-in as the signed-in app makes it (its own client, its token). */
fun AppTest.api(method: String, path: String, json: String? = null): JsonObject {
    val body = json?.toRequestBody("application/json".toMediaType())
    val request = Request.Builder().url(server.baseUrl + "api/" + path).method(method, body).build()
    koinGet<OkHttpClient>().newCall(request).execute().use { response ->
        check(response.isSuccessful) { "$method $path: ${response.code}" }
        return JsonParser.parseString(response.body!!.string()).let { if (it.isJsonObject) it.asJsonObject else JsonObject() }
    }
}

/** A transfer paid through 3-D Secure from the user's salary card, optionally saved as a favourite. */
fun AppTest.pay(amount: Int, favourite: String? = null): String {
    val made = api("POST", "v1/payments/card2card", """{"amount": $amount, "browser_info": {},
        "sender": {"pan": "4276000000000001", "exp_date": "1230", "cvc": "123", "owner": "IVAN PETROV", "name": "Salary"},
        "recipient": {"pan": "4400000000000002", "owner": "ANNA BERG"}}""")
    OkHttpClient().newCall(Request.Builder().url(made["url"].asString + "/confirm").build()).execute().close()
    val id = made["transaction_id"].asString
    favourite?.let { api("POST", "v1/payments/favorites", """{"payment_id": "$id", "name": "$it", "icon": "love"}""") }
    return id
}
