// Stand-in for the app's backend (see StubServer.kt): its in-memory state and what each endpoint
// does with it. Nothing is stored on disk; a restart starts from seed.json again.
package com.ralroto.ralroto.stubs.server

import com.google.gson.JsonObject
import java.math.BigDecimal
import java.math.RoundingMode
import java.security.SecureRandom
import java.time.Instant
import java.time.YearMonth
import java.time.temporal.ChronoUnit

class ApiError(val status: Int, override val message: String) : RuntimeException(message)

class Backend(private val seed: Seed, private val sms: SmsGateway) {

    private class PendingCode(val code: String, val expiresAt: Long, var attemptsLeft: Int = 3)

    private class Session(val user: User, val access: String, val refresh: String, var accessExpiresAt: Long)

    class ProfileRecord(
        val fullName: String, val email: String, val country: Country,
        val city: String, val zipCode: String, val address: String
    )

    class FavoriteRecord(val id: String, val paymentId: String, var name: String, var icon: String)

    class User(val phone: String) {
        var profile: ProfileRecord? = null
        val pinTokens = mutableMapOf<String, String>()
        val cards = mutableListOf<Card>()
        val transfers = mutableListOf<Transfer>()
        val favorites = mutableListOf<FavoriteRecord>()
        val readStories = mutableSetOf<String>()
    }

    private val random = SecureRandom()
    private val pendingCodes = mutableMapOf<String, PendingCode>()
    private val users = mutableMapOf<String, User>()
    private val sessionsByAccess = mutableMapOf<String, Session>()
    private val sessionsByRefresh = mutableMapOf<String, Session>()
    private val transfersBySecureCode = mutableMapOf<String, Transfer>()
    val supportMessages = mutableListOf<String>()
    private var nextCardId = 101
    private var nextTransferId = 5001
    private var nextFavoriteId = 1

    init {
        seed.rates.forEach { it.country = it.countryCode?.let(::countryByCode) }
    }

    // Sign-in and session

    fun login(body: JsonObject): Map<String, Any> {
        val phone = body.text("phone")?.takeIf { it.matches(Regex("\\d{10,15}")) }
            ?: throw ApiError(400, "Enter the whole phone number")
        if (authCountries().none { phone.startsWith(it.phonePrefix.removePrefix("+")) }) {
            throw ApiError(400, "Signing in from this country is not possible")
        }
        val code = (1..seed.settings.otpLength).map { random.nextInt(10) }.joinToString("")
        pendingCodes[phone] = PendingCode(code, now() + seed.settings.otpLifetimeSeconds * 1000L)
        sms.sendCode(phone, code)
        return mapOf("otp_lifetime" to seed.settings.otpLifetimeSeconds)
    }

    fun verify(body: JsonObject): Map<String, Any> {
        val phone = body.text("phone") ?: ""
        val pending = pendingCodes[phone] ?: throw ApiError(400, "Ask for a new code")
        if (pending.expiresAt < now()) {
            pendingCodes.remove(phone)
            throw ApiError(400, "The code has expired, ask for a new one")
        }
        if (pending.code != body.text("otp")) {
            if (--pending.attemptsLeft == 0) pendingCodes.remove(phone)
            throw ApiError(400, "Wrong code")
        }
        pendingCodes.remove(phone)
        val user = users.getOrPut(phone) { User(phone) }
        return tokens(openSession(user)) + ("registered" to (user.profile != null))
    }

    fun refresh(body: JsonObject): Map<String, Any> {
        val refresh = body.text("refresh") ?: ""
        val session = sessionsByRefresh[refresh] ?: throw ApiError(401, "The session has ended, log in again")
        val pinToken = body.text("device_id")?.let { session.user.pinTokens[it] }
        if (pinToken != null && pinToken != body.text("pin_token")) throw ApiError(403, "Wrong PIN")
        sessionsByRefresh.remove(refresh)
        sessionsByAccess.remove(session.access)
        return tokens(openSession(session.user))
    }

    fun expireAccessTokens() = sessionsByAccess.values.forEach { it.accessExpiresAt = 0 }

    /** The user an ApiService request acts for, from its "Authorization: Bearer" header. */
    fun userFor(authorization: String?): User {
        val session = sessionsByAccess[authorization?.removePrefix("Bearer ") ?: ""]
            ?: throw ApiError(401, "Log in first")
        if (session.accessExpiresAt < now()) throw ApiError(401, "The access token has expired")
        return session.user
    }

    fun registerDevice(user: User, body: JsonObject): Map<String, Any> {
        val deviceId = body.text("device_id")?.takeIf { it.isNotBlank() } ?: throw ApiError(400, "No device id")
        val pinToken = body.text("pin_token")?.takeIf { it.isNotBlank() } ?: throw ApiError(400, "No PIN")
        user.pinTokens[deviceId] = pinToken
        return emptyMap()
    }

    private fun openSession(user: User): Session {
        val session = Session(user, token(), token(), now() + seed.settings.accessTokenLifetimeSeconds * 1000)
        sessionsByAccess[session.access] = session
        sessionsByRefresh[session.refresh] = session
        return session
    }

    private fun tokens(session: Session) = mapOf("access" to session.access, "refresh" to session.refresh)

    // App version

    fun initInfo(appVersion: String?) = mapOf(
        "update_app" to updateInfo(appVersion),
        "terms_of_service" to seed.settings.termsOfService
    )

    /** The body of the 400 that forces an update, or null when the app's version is still served. */
    fun forcedUpdate(appVersion: String?): Map<String, Any>? =
        if (appVersion == null || !isOlder(appVersion, seed.settings.minAppVersion)) null
        else mapOf("message" to "Update the app to go on", "update_app" to updateInfo(appVersion))

    fun releaseAppVersion(version: String, required: Boolean) {
        seed.settings.latestAppVersion = version
        if (required) seed.settings.minAppVersion = version
    }

    private fun updateInfo(appVersion: String?) = mapOf(
        "version" to seed.settings.latestAppVersion,
        "market_url" to seed.settings.marketUrl,
        "up_to_date" to (appVersion == null || !isOlder(appVersion, seed.settings.latestAppVersion)),
        "description" to seed.settings.updateDescription
    )

    private fun isOlder(appVersion: String, version: String): Boolean {
        val have = appVersion.substringAfterLast(' ').split('.').map { it.toIntOrNull() ?: 0 }
        val want = version.split('.').map { it.toInt() }
        for (i in 0 until maxOf(have.size, want.size)) {
            val difference = have.getOrElse(i) { 0 } - want.getOrElse(i) { 0 }
            if (difference != 0) return difference < 0
        }
        return false
    }

    // Profile

    fun profile(user: User): Profile {
        val profile = user.profile ?: throw ApiError(404, "The profile is not filled in yet")
        return Profile(
            profile.fullName, profile.email, profile.country, profile.city, profile.zipCode, profile.address,
            user.transfers.isNotEmpty()
        )
    }

    fun updateProfile(user: User, body: JsonObject): Map<String, Any> {
        val fields = listOf("full_name", "email", "city", "zip_code", "address").map { body.text(it)?.trim() ?: "" }
        if (fields.any { it.isEmpty() }) throw ApiError(400, "Fill in every field")
        if (!fields[1].matches(Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))) throw ApiError(400, "Check the e-mail")
        val country = body.int("country_id")?.let(::countryById) ?: throw ApiError(400, "Choose a country")
        user.profile = ProfileRecord(fields[0], fields[1], country, fields[2], fields[3], fields[4])
        return emptyMap()
    }

    // Countries, rates, amounts

    fun countries() = seed.countries

    fun authCountries() = seed.authCountryCodes.mapNotNull(::countryByCode)

    fun receiverCountries() = seed.receiverCountryCodes.mapNotNull(::countryByCode)

    fun rates() = seed.rates

    fun amounts() = seed.amounts

    private fun countryById(id: Int) = seed.countries.firstOrNull { it.id == id }

    private fun countryByCode(code: String) = seed.countries.firstOrNull { it.code.equals(code, ignoreCase = true) }

    // Cards

    fun binInfo(body: JsonObject): Map<String, Any?> {
        val range = binRange(body.text("bin")) ?: throw ApiError(404, "Unknown card")
        return mapOf("card" to cardInfo(range), "bank" to bank(range))
    }

    fun sanctions(body: JsonObject): Map<String, Any> {
        val name = listOfNotNull(body.text("first_name"), body.text("last_name")).joinToString(" ").trim()
        val listed = seed.sanctions.names.any { it.equals(name, ignoreCase = true) } ||
            seed.sanctions.countryCodes.any { it.equals(body.text("country_code"), ignoreCase = true) }
        return mapOf("sanctions" to listed)
    }

    fun cards(user: User, kind: String?): List<Card> {
        if (kind != SENDER && kind != RECIPIENT) throw ApiError(400, "Unknown card kind")
        return user.cards.filter { it.kind == kind }
    }

    fun deleteCard(user: User, id: String): Map<String, Any> {
        if (!user.cards.removeIf { it.id == id }) throw ApiError(404, "No such card")
        return emptyMap()
    }

    fun editCard(user: User, id: String, body: JsonObject): Map<String, Any> {
        val card = user.cards.firstOrNull { it.id == id } ?: throw ApiError(404, "No such card")
        val country = body.int("country_id")?.let { countryById(it) ?: throw ApiError(400, "Choose a country") }
        card.name = body.text("name")?.takeIf { it.isNotBlank() }
        card.cardOwnerInfo = CardOwnerInfo(
            country ?: card.cardOwnerInfo?.country, body.text("city"), body.text("address"), body.text("zip_code"),
            card.kind, body.text("document_type"), body.text("document_number")
        )
        return emptyMap()
    }

    private fun binRange(number: String?): BinRange? {
        val bin = number?.take(6)?.takeIf { it.matches(Regex("\\d{6}")) } ?: return null
        return seed.binRanges.firstOrNull { bin in it.from..it.to }
    }

    private fun cardInfo(range: BinRange): CardInfo {
        val icons = seed.cardTypes.getValue(range.type)
        return CardInfo(range.type, countryByCode(range.countryCode), icons.iconLight, icons.iconDark)
    }

    private fun bank(range: BinRange) = seed.banks.firstOrNull { it.id == range.bankId }

    private fun savedCard(user: User, id: Int?, kind: String) =
        user.cards.firstOrNull { it.id == id.toString() && it.kind == kind } ?: throw ApiError(404, "No such card")

    /** The country of a saved card (by card_id) or of a new one (by its number). */
    private fun cardCountry(user: User, cardId: Int?, pan: String?, kind: String): Country? =
        if (cardId != null) savedCard(user, cardId, kind).cardInfo.country
        else binRange(pan)?.let { cardInfo(it).country } ?: throw ApiError(400, "Check the card number")

    /** A saved card by card_id, or the new card the request describes, saved for later transfers. */
    private fun cardFor(user: User, request: JsonObject, kind: String): Card {
        request.int("card_id")?.let { return savedCard(user, it, kind) }
        val pan = request.text("pan")?.filter { it.isDigit() } ?: ""
        val range = binRange(pan)?.takeIf { pan.length in 13..19 } ?: throw ApiError(400, "Check the card number")
        val owner = request.text("owner")?.trim()?.takeIf { it.isNotEmpty() }
            ?: throw ApiError(400, "Enter the card owner's name")
        user.cards.firstOrNull { it.pan == pan && it.kind == kind }?.let { return it }
        val cardInfo = cardInfo(range)
        val ownerInfo = if (kind == RECIPIENT) CardOwnerInfo(cardInfo.country, null, null, null, kind, null, null)
        else CardOwnerInfo(
            request.int("country")?.let(::countryById) ?: cardInfo.country, request.text("city"),
            request.text("address"), request.text("zip_code"), kind, request.text("doc_type"), request.text("doc_number")
        )
        val card = Card(
            (nextCardId++).toString(), request.text("name")?.takeIf { it.isNotBlank() },
            pan.take(6) + "*".repeat(pan.length - 10) + pan.takeLast(4), owner, cardInfo, bank(range), ownerInfo,
            pan, kind
        )
        user.cards.add(card)
        return card
    }

    private fun checkExpiryAndCvc(sender: JsonObject) {
        if (sender.int("card_id") != null) return
        val expiry = sender.text("exp_date")?.takeIf { it.matches(Regex("(0[1-9]|1[0-2])\\d\\d")) }
            ?.let { YearMonth.of(2000 + it.substring(2).toInt(), it.substring(0, 2).toInt()) }
        if (expiry == null || expiry < YearMonth.now()) throw ApiError(400, "Check the card's expiry date")
        if (sender.text("cvc")?.matches(Regex("\\d{3,4}")) != true) throw ApiError(400, "Check the CVC")
    }

    // Commission and transfers

    fun commission(user: User, body: JsonObject): Map<String, Any> {
        val amount = body.double("amount") ?: throw ApiError(400, "Enter the amount")
        cardCountry(user, body.int("sender_card_id"), body.text("sender_pan"), SENDER)
        val rate = rateFor(cardCountry(user, body.int("recipient_card_id"), body.text("recipient_pan"), RECIPIENT))
        val commission = commissionOf(rate, amount)
        return mapOf("amount" to amount, "commission" to commission, "total" to sum(amount, commission))
    }

    fun card2card(user: User, body: JsonObject, origin: String): Map<String, Any> {
        val amount = body.double("amount") ?: throw ApiError(400, "Enter the amount")
        val senderRequest = body.obj("sender") ?: throw ApiError(400, "Choose the sender's card")
        val recipientRequest = body.obj("recipient") ?: throw ApiError(400, "Choose the receiver's card")
        cardCountry(user, senderRequest.int("card_id"), senderRequest.text("pan"), SENDER)
        val rate = rateFor(
            cardCountry(user, recipientRequest.int("card_id"), recipientRequest.text("pan"), RECIPIENT)
        )
        if (amount < rate.minAmount || amount > rate.maxAmount) {
            throw ApiError(400, "The amount must be from ${rate.minAmount} to ${rate.maxAmount} ₽")
        }
        checkExpiryAndCvc(senderRequest)
        val sender = cardFor(user, senderRequest, SENDER)
        val recipient = cardFor(user, recipientRequest, RECIPIENT)
        val time = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()
        val transfer = Transfer(
            (nextTransferId++).toString(), "C2C-" + token().take(12), PROCESSING, "card2card",
            sender.copy(), recipient.copy(), amount, commissionOf(rate, amount), time, time, null, null,
            AmountRange(rate.minAmount.toDouble(), rate.maxAmount.toDouble()), token()
        )
        user.transfers.add(transfer)
        transfersBySecureCode[transfer.secureCode] = transfer
        return mapOf("transaction_id" to transfer.id, "url" to "$origin/3ds/${transfer.secureCode}")
    }

    fun status(user: User, body: JsonObject) = transfer(user, body.text("transaction_id"))

    /** The user's transfers, newest first, a page at a time; with a card id only those from or to that card. */
    fun history(user: User, page: Int?, pageSize: Int?, cardId: String?, origin: String): TransferPage {
        if (page == null || pageSize == null || page < 1 || pageSize < 1) throw ApiError(400, "Wrong page")
        val all = user.transfers.asReversed().filter { cardId == null || cardId == it.sender.id || cardId == it.recipient.id }
        val from = (page - 1).toLong() * pageSize
        val link = { number: Int ->
            "$origin/api/v1/payments?page=$number&page_size=$pageSize" + (cardId?.let { "&card_id=$it" } ?: "")
        }
        return TransferPage(
            all.size,
            if (from + pageSize < all.size) link(page + 1) else null,
            if (page > 1) link(page - 1) else null,
            all.drop(minOf(from, all.size.toLong()).toInt()).take(pageSize)
        )
    }

    /** The 3-D Secure page's transfer, by the code in its address. */
    fun secureTransfer(secureCode: String) = transfersBySecureCode[secureCode] ?: throw ApiError(404, "No such payment")

    fun finishSecure(secureCode: String, confirmed: Boolean, origin: String): Transfer {
        val transfer = secureTransfer(secureCode)
        if (transfer.status == PROCESSING) {
            transfer.status = if (confirmed) "deposited" else "canceled"
            transfer.updatedAt = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()
            if (confirmed) transfer.receiptUrl = "$origin/receipts/$secureCode"
        }
        return transfer
    }

    private fun transfer(user: User, id: String?) =
        user.transfers.firstOrNull { it.id == id } ?: throw ApiError(404, "No such transfer")

    private fun rateFor(country: Country?): Rate {
        val rate = seed.rates.firstOrNull { it.countryCode != null && it.countryCode == country?.code }
            ?: seed.rates.firstOrNull { it.countryCode == null && country?.code in seed.receiverCountryCodes }
            ?: throw ApiError(400, "Transfers to ${country?.name ?: "this card"} are not possible")
        if (!rate.isAvailable) throw ApiError(400, "Transfers to ${country?.name} are not available now")
        return rate
    }

    private fun commissionOf(rate: Rate, amount: Double): Double =
        BigDecimal.valueOf(amount * rate.commissionPercent / 100).setScale(2, RoundingMode.HALF_UP)
            .max(BigDecimal.valueOf(rate.commissionMin)).toDouble()

    private fun sum(amount: Double, commission: Double) =
        BigDecimal.valueOf(amount).add(BigDecimal.valueOf(commission)).toDouble()

    // Favourites

    fun favorites(user: User) = user.favorites.map { favoriteView(user, it) }

    fun addFavorite(user: User, body: JsonObject): Favorite {
        val transfer = transfer(user, body.text("payment_id"))
        if (transfer.status != "deposited") throw ApiError(400, "Only a completed transfer can be saved")
        if (transfer.favoriteId != null) throw ApiError(400, "This transfer is in favourites already")
        val favorite = FavoriteRecord((nextFavoriteId++).toString(), transfer.id, nameOf(body), iconOf(body))
        user.favorites.add(favorite)
        transfer.favoriteId = favorite.id
        return favoriteView(user, favorite)
    }

    fun editFavorite(user: User, id: String, body: JsonObject): Map<String, Any> {
        val favorite = favorite(user, id)
        favorite.name = nameOf(body)
        favorite.icon = iconOf(body)
        return emptyMap()
    }

    fun deleteFavorite(user: User, id: String): Map<String, Any> {
        val favorite = favorite(user, id)
        user.favorites.remove(favorite)
        transfer(user, favorite.paymentId).favoriteId = null
        return emptyMap()
    }

    private fun favorite(user: User, id: String) =
        user.favorites.firstOrNull { it.id == id } ?: throw ApiError(404, "No such favourite")

    private fun nameOf(body: JsonObject) =
        body.text("name")?.trim()?.takeIf { it.isNotEmpty() } ?: throw ApiError(400, "Enter a name")

    private fun iconOf(body: JsonObject) =
        body.text("icon")?.takeIf { it.isNotBlank() } ?: throw ApiError(400, "Choose an icon")

    private fun favoriteView(user: User, favorite: FavoriteRecord): Favorite {
        val transfer = transfer(user, favorite.paymentId)
        return Favorite(
            favorite.id, transfer.id, transfer.sender, transfer.recipient, transfer.amount, favorite.icon,
            favorite.name, transfer.rate
        )
    }

    // Stories and support

    fun stories(user: User) = seed.stories.map { it.copy(read = it.id in user.readStories) }

    fun markStoryRead(user: User, body: JsonObject): Map<String, Any> {
        val story = seed.stories.firstOrNull { it.id == body.text("story_id") } ?: throw ApiError(404, "No such story")
        user.readStories.add(story.id)
        return emptyMap()
    }

    fun supportTopics() = seed.supportTopics

    fun sendSupportMessage(user: User, body: JsonObject): Map<String, Any> {
        val text = body.text("text")?.trim()?.takeIf { it.isNotEmpty() } ?: throw ApiError(400, "Write your question")
        val email = body.text("email")?.takeIf { it.matches(Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) }
            ?: throw ApiError(400, "Check the e-mail")
        val topic = body.text("topic_id")?.let { id ->
            seed.supportTopics.firstOrNull { it.id == id } ?: throw ApiError(400, "Choose a topic")
        }
        val name = body.text("full_name") ?: user.profile?.fullName ?: "+${user.phone}"
        val message = "from $name <$email>, topic \"${topic?.title ?: "none"}\": $text"
        supportMessages.add(message)
        println("[stub-server] support message $message")
        return emptyMap()
    }

    private fun token() = ByteArray(24).also(random::nextBytes).joinToString("") { "%02x".format(it) }

    private fun now() = System.currentTimeMillis()

    companion object {
        const val SENDER = "sender"
        const val RECIPIENT = "recipient"
        const val PROCESSING = "processing"
    }
}

fun JsonObject.text(key: String): String? = get(key)?.takeIf { it.isJsonPrimitive }?.asString

fun JsonObject.int(key: String): Int? = text(key)?.toDoubleOrNull()?.toInt()

fun JsonObject.double(key: String): Double? = text(key)?.toDoubleOrNull()

fun JsonObject.obj(key: String): JsonObject? = get(key)?.takeIf { it.isJsonObject }?.asJsonObject
