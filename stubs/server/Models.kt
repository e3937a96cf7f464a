// Stand-in for the app's backend (see StubServer.kt): the JSON shapes that server sends and keeps,
// written from the app's request and response classes, and the seed data read from seed.json.
package com.ralroto.ralroto.stubs.server

import com.google.gson.annotations.SerializedName

class Seed(
    val settings: Settings,
    val countries: List<Country>,
    @SerializedName("auth_country_codes") val authCountryCodes: List<String>,
    @SerializedName("receiver_country_codes") val receiverCountryCodes: List<String>,
    val rates: List<Rate>,
    val amounts: List<Amount>,
    @SerializedName("card_types") val cardTypes: Map<String, CardIcons>,
    val banks: List<Bank>,
    @SerializedName("bin_ranges") val binRanges: List<BinRange>,
    val sanctions: Sanctions,
    val stories: List<Story>,
    @SerializedName("support_topics") val supportTopics: List<SupportTopic>
)

class Settings(
    @SerializedName("otp_length") val otpLength: Int,
    @SerializedName("otp_lifetime_seconds") val otpLifetimeSeconds: Int,
    @SerializedName("access_token_lifetime_seconds") val accessTokenLifetimeSeconds: Long,
    @SerializedName("min_app_version") var minAppVersion: String,
    @SerializedName("latest_app_version") var latestAppVersion: String,
    @SerializedName("market_url") val marketUrl: String,
    @SerializedName("update_description") val updateDescription: String,
    @SerializedName("terms_of_service") val termsOfService: String
)

class Country(
    val id: Int,
    val name: String,
    val code: String,
    @SerializedName("flag_url") val flagUrl: String,
    @SerializedName("phone_prefix") val phonePrefix: String
)

/** A rate as the app reads it; commission_percent and commission_min are its terms. */
class Rate(
    val id: Int,
    val title: String,
    val commission: String,
    @SerializedName("commission_percent") val commissionPercent: Double,
    @SerializedName("commission_min") val commissionMin: Double,
    @SerializedName("min_amount") val minAmount: Int,
    @SerializedName("max_amount") val maxAmount: Int,
    val delivery: String,
    @SerializedName("country_code") val countryCode: String?,
    var country: Country?,
    @SerializedName("commission_details") val commissionDetails: String,
    @SerializedName("delivery_details") val deliveryDetails: String,
    @SerializedName("is_available") val isAvailable: Boolean
)

class Amount(val id: Int, val amount: Int)

class CardIcons(@SerializedName("icon_light") val iconLight: String, @SerializedName("icon_dark") val iconDark: String)

class Bank(
    val id: String,
    val name: String,
    val alias: String,
    val color: String,
    val logo: String,
    @SerializedName("icon_light") val iconLight: String,
    @SerializedName("icon_dark") val iconDark: String
)

class BinRange(
    val from: String,
    val to: String,
    val type: String,
    @SerializedName("country_code") val countryCode: String,
    @SerializedName("bank_id") val bankId: String?
)

class Sanctions(val names: List<String>, @SerializedName("country_codes") val countryCodes: List<String>)

data class Story(
    val id: String,
    @SerializedName("story_type") val storyType: String?,
    val title: String,
    @SerializedName("short_description") val shortDescription: String,
    val description: String?,
    val url: String?,
    val image: String,
    val read: Boolean?
)

class SupportTopic(val id: String, val title: String)

class CardInfo(
    val type: String,
    val country: Country?,
    @SerializedName("icon_light") val iconLight: String,
    @SerializedName("icon_dark") val iconDark: String
)

data class CardOwnerInfo(
    val country: Country?,
    val city: String?,
    val address: String?,
    @SerializedName("zip_code") val zipCode: String?,
    @SerializedName("card_kind") val cardKind: String,
    @SerializedName("document_type") val documentType: String?,
    @SerializedName("document_number") val documentNumber: String?
)

/** A saved card; the full card number stays on the server, the app gets it masked. */
data class Card(
    val id: String,
    var name: String?,
    val number: String,
    val owner: String,
    @SerializedName("card_info") val cardInfo: CardInfo,
    val bank: Bank?,
    @SerializedName("card_owner_info") var cardOwnerInfo: CardOwnerInfo?,
    @Transient val pan: String = "",
    @Transient val kind: String = ""
)

class AmountRange(@SerializedName("min_amount") val minAmount: Double, @SerializedName("max_amount") val maxAmount: Double)

class Transfer(
    val id: String,
    @SerializedName("remote_id") val remoteId: String,
    var status: String,
    @SerializedName("payment_type") val paymentType: String,
    val sender: Card,
    val recipient: Card,
    val amount: Double,
    val commission: Double,
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("updated_at") var updatedAt: String,
    @SerializedName("receipt_url") var receiptUrl: String?,
    @SerializedName("favorite_id") var favoriteId: String?,
    val rate: AmountRange,
    @Transient val secureCode: String = ""
)

class Favorite(
    val id: String,
    @SerializedName("payment_id") val paymentId: String,
    val sender: Card,
    val recipient: Card,
    val amount: Double,
    val icon: String,
    val name: String,
    val rate: AmountRange
)

class Profile(
    @SerializedName("full_name") val fullName: String,
    val email: String,
    val country: Country,
    val city: String,
    @SerializedName("zip_code") val zipCode: String,
    val address: String,
    @SerializedName("has_payments") val hasPayments: Boolean
)

class TransferPage(val count: Int, val next: String?, val previous: String?, val results: List<Transfer>)
