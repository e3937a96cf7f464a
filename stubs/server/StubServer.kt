// Stand-in for the app's backend, the server behind data/service/ApiService.kt and AuthService.kt
// (https://api.example/api/), which cannot be had here. A plain JDK HTTP server on a loopback port
// answers every endpoint those interfaces declare from in-memory state (Backend.kt) seeded from
// seed.json, and also serves the SMS gateway's and the card issuer's 3-D Secure stand-ins.
// The app reaches it with -Dapi.base.url=<baseUrl>. Tests start it in-process with
// StubServer().start() (port 0), read baseUrl and sms.lastCode(phone), and stop() it.
package com.ralroto.ralroto.stubs.server

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import javax.imageio.ImageIO

class StubServer(seedFile: File = File(DEFAULT_SEED_FILE)) {

    private class Reply(val status: Int, val contentType: String, val body: ByteArray, val location: String? = null)

    private class Call(val exchange: HttpExchange, val origin: String) {
        val method: String = exchange.requestMethod
        val path: String = exchange.requestURI.path
        val query: Map<String, String> = (exchange.requestURI.rawQuery ?: "").split('&').filter { '=' in it }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val body: JsonObject by lazy {
            val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            if (text.isBlank()) JsonObject() else JsonParser.parseString(text).takeIf { it.isJsonObject }?.asJsonObject
                ?: throw ApiError(400, "The request body must be a JSON object")
        }

        fun header(name: String): String? = exchange.requestHeaders.getFirst(name)
    }

    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    val sms = SmsGateway()
    private val backend = Backend(gson.fromJson(seedFile.readText(), Seed::class.java), sms)
    private var server: HttpServer? = null

    /** Each request answered, oldest first, as "<Accept-Language> <METHOD> <uri> -> <status>". */
    val handled: MutableList<String> = CopyOnWriteArrayList()

    /** The address to give the app as api.base.url, e.g. http://127.0.0.1:8080/ */
    val baseUrl: String
        get() = "http://127.0.0.1:${server!!.address.port}/"

    fun start(port: Int = 0): StubServer {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            createContext("/") { handle(it) }
            start()
        }
        println("[stub-server] listening on $baseUrl; start the app with -Dapi.base.url=$baseUrl")
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** The support messages received so far, as the support desk reads them. */
    fun supportMessages(): List<String> = synchronized(backend) { backend.supportMessages.toList() }

    /** Lets every access token run out now, as time would, so the app's next call gets a 401. */
    fun expireAccessTokens() = synchronized(backend) { backend.expireAccessTokens() }

    /** Answers nothing while [block] runs, as a busy server; the requests that came meanwhile are answered after it. */
    fun <T> whileBusy(block: () -> T): T = synchronized(backend) { block() }

    /** Publishes a new app [version]; when [required], older apps are refused with a forced update. */
    fun releaseAppVersion(version: String, required: Boolean = false) =
        synchronized(backend) { backend.releaseAppVersion(version, required) }

    private fun handle(exchange: HttpExchange) {
        val call = Call(exchange, "http://" + (exchange.requestHeaders.getFirst("Host") ?: baseUrl.substring(7).trimEnd('/')))
        val reply = try {
            synchronized(backend) { route(call) }
        } catch (error: ApiError) {
            json(error.status, mapOf("message" to error.message), call.origin)
        } catch (error: JsonParseException) {
            json(400, mapOf("message" to "The request body is not JSON"), call.origin)
        } catch (error: Exception) {
            error.printStackTrace()
            json(500, mapOf("message" to "Server error"), call.origin)
        }
        println("[stub-server] ${call.method} ${exchange.requestURI} -> ${reply.status}")
        handled.add("${call.header("Accept-Language")} ${call.method} ${exchange.requestURI} -> ${reply.status}")
        exchange.responseHeaders.add("Content-Type", reply.contentType)
        reply.location?.let { exchange.responseHeaders.add("Location", it) }
        exchange.sendResponseHeaders(reply.status, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        exchange.responseBody.use { it.write(reply.body) }
    }

    private fun route(call: Call): Reply {
        val path = call.path
        val name = path.substringAfterLast('/')
        return when {
            path.startsWith("/api/") -> backend.forcedUpdate(call.header("X-App-Version"))
                ?.let { json(400, it, call.origin) } ?: json(200, api(call, path.removePrefix("/api/")), call.origin)
            call.method != "GET" -> throw ApiError(405, "Method not allowed")
            path.matches(Regex("/3ds/[0-9a-f]+")) ->
                html(ThreeDSecurePage.page(backend.secureTransfer(name), name))
            path.matches(Regex("/3ds/[0-9a-f]+/(confirm|decline)")) -> {
                val code = path.split('/')[2]
                val transfer = backend.finishSecure(code, name == "confirm", call.origin)
                Reply(302, "text/plain", ByteArray(0), ThreeDSecurePage.finishLocation(call.origin, transfer))
            }
            path == ThreeDSecurePage.FINISH_PATH -> html(ThreeDSecurePage.finished())
            path.matches(Regex("/receipts/[0-9a-f]+")) -> backend.secureTransfer(name).let {
                Reply(200, "text/plain; charset=utf-8", receipt(it).toByteArray())
            }
            path.matches(Regex("/static/[a-z0-9-]+\\.png")) -> Reply(200, "image/png", png(name))
            else -> throw ApiError(404, "Not found")
        }
    }

    private fun api(call: Call, path: String): Any? {
        val route = "${call.method} $path"
        when (route) {
            "POST v1/auth/refresh" -> return backend.refresh(call.body)
            "GET v1/main/init" -> return backend.initInfo(call.header("X-App-Version"))
            "GET v1/auth/countries" -> return backend.authCountries()
            "POST v1/auth/login" -> return backend.login(call.body)
            "POST v1/auth/login/verify" -> return backend.verify(call.body)
        }
        val user = backend.userFor(call.header("Authorization"))
        val id = path.substringAfterLast('/')
        return when {
            route == "GET v1/users/profile" -> backend.profile(user)
            route == "PUT v1/users/profile" -> backend.updateProfile(user, call.body)
            route == "POST v1/users/profile/devices" -> backend.registerDevice(user, call.body)
            route == "GET v1/collections/countries" -> backend.countries()
            route == "GET v1/payments/countries" -> backend.receiverCountries()
            route == "GET v1/payments/rates" -> backend.rates()
            route == "GET v1/payments/amounts" -> backend.amounts()
            route == "POST v1/payments/commission" -> backend.commission(user, call.body)
            route == "POST v1/cards/bininfo" -> backend.binInfo(call.body)
            route == "POST v1/payments/sanctions" -> backend.sanctions(call.body)
            route == "GET v1/payments/cards" -> backend.cards(user, call.query["card_kind"])
            route.matches(Regex("PUT v1/payments/cards/[^/]+")) -> backend.editCard(user, id, call.body)
            route.matches(Regex("DELETE v1/payments/cards/[^/]+")) -> backend.deleteCard(user, id)
            route == "POST v1/payments/card2card" -> backend.card2card(user, call.body, call.origin)
            route == "POST v1/payments/status" -> backend.status(user, call.body)
            route == "GET v1/payments" ->
                backend.history(
                    user, call.query["page"]?.toIntOrNull(), call.query["page_size"]?.toIntOrNull(), call.query["card_id"], call.origin
                )
            route == "GET v1/payments/favorites" -> backend.favorites(user)
            route == "POST v1/payments/favorites" -> backend.addFavorite(user, call.body)
            route.matches(Regex("PUT v1/payments/favorites/[^/]+")) -> backend.editFavorite(user, id, call.body)
            route.matches(Regex("DELETE v1/payments/favorites/[^/]+")) -> backend.deleteFavorite(user, id)
            route == "GET v1/stories" -> backend.stories(user)
            route == "POST v1/stories/read" -> backend.markStoryRead(user, call.body)
            route == "GET v1/support/topics" -> backend.supportTopics()
            route == "POST v1/support/help" -> backend.sendSupportMessage(user, call.body)
            else -> throw ApiError(404, "No endpoint $route")
        }
    }

    private fun json(status: Int, value: Any?, origin: String): Reply {
        val text = gson.toJson(value).replace("{server}", origin)
        return Reply(status, "application/json; charset=utf-8", text.toByteArray())
    }

    private fun html(text: String) = Reply(200, "text/html; charset=utf-8", text.toByteArray())

    private fun receipt(transfer: Transfer) =
        "Receipt for transfer ${transfer.id} of ${transfer.createdAt}\n" +
            "From ${transfer.sender.number} to ${transfer.recipient.number}\n" +
            "Amount ${transfer.amount} ₽, commission ${transfer.commission} ₽, status ${transfer.status}\n"

    /** A plain one-colour square for any image address the seed names (flags, card and bank icons, stories). */
    private fun png(name: String): ByteArray {
        val image = BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 48) for (y in 0 until 48) image.setRGB(x, y, name.hashCode() and 0xFFFFFF)
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    companion object {
        const val DEFAULT_SEED_FILE = "stubs/server/seed.json"
        const val DEFAULT_PORT = 8080
    }
}

/** Runs the stand-in on its own: arguments [port] [seed file]; it serves until the process ends. */
fun main(args: Array<String>) {
    val server = StubServer(File(args.getOrNull(1) ?: StubServer.DEFAULT_SEED_FILE))
        .start(args.getOrNull(0)?.toInt() ?: StubServer.DEFAULT_PORT)
    Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
    CountDownLatch(1).await()
}
