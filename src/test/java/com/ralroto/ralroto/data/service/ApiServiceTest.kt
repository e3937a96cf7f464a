package com.ralroto.ralroto.data.service

import android.app.Application
import android.content.SharedPreferences
import android.provider.Settings

import androidx.test.core.app.ApplicationProvider

import com.chibatching.kotpref.Kotpref
import com.ralroto.ralroto.cards.data.CardKind
import com.ralroto.ralroto.choosecards.CommissionRequest
import com.ralroto.ralroto.core.repository.DeviceRepository
import com.ralroto.ralroto.core.repository.UpdateRepository
import com.ralroto.ralroto.data.error.toDmException
import com.ralroto.ralroto.data.local.UserInfo
import com.ralroto.ralroto.data.model.auth.UpdateTokenRequest
import com.ralroto.ralroto.data.model.authlogin.AuthLoginRequest
import com.ralroto.ralroto.data.model.authverify.AuthVerifyRequest
import com.ralroto.ralroto.data.repository.LogoutRepository
import com.ralroto.ralroto.di.coreModule
import com.ralroto.ralroto.di.networkModule
import com.ralroto.ralroto.di.securityModule
import com.ralroto.ralroto.maketransaction.data.BrowserInfo
import com.ralroto.ralroto.maketransaction.data.MakeTransactionRecipient
import com.ralroto.ralroto.maketransaction.data.MakeTransactionRequest
import com.ralroto.ralroto.maketransaction.data.MakeTransactionSender
import com.ralroto.ralroto.pin.createpin.CreatePinRequest
import com.ralroto.ralroto.registration.RegistrationRequest
import com.ralroto.ralroto.stubs.device.installAndroidKeyStore
import com.ralroto.ralroto.stubs.server.StubServer
import com.ralroto.ralroto.transactions.data.EditFavoriteTransactionRequest
import com.ralroto.ralroto.transactions.data.PaymentStatus
import com.ralroto.ralroto.transactions.data.TransactionStatusRequest

import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.Koin
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.HttpException

/**
 * The app's ApiService and AuthService, built by its own network module, against the backend
 * stand-in (stubs/server) started in-process.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ApiServiceTest {

    private val application: Application = ApplicationProvider.getApplicationContext()
    private lateinit var server: StubServer
    private lateinit var koin: Koin
    private val apiService get() = koin.get<ApiService>()

    @Before
    fun setUp() {
        installAndroidKeyStore()
        Kotpref.init(application)
        Settings.Secure.putString(application.contentResolver, Settings.Secure.ANDROID_ID, DEVICE_ID)
        server = StubServer().start()
        System.setProperty("api.base.url", server.baseUrl)
        // The repositories the interceptor needs, declared as the app's repository module does.
        val repositories = module {
            single { LogoutRepository(get()) }
            single { UpdateRepository() }
            single { DeviceRepository(get()) }
        }
        koin = startKoin {
            androidContext(application)
            modules(securityModule, coreModule, networkModule, repositories)
        }.koin
    }

    @After
    fun tearDown() {
        stopKoin()
        server.stop()
        System.clearProperty("api.base.url")
    }

    /** Logs in with the SMS code and keeps the tokens where AuthRepository.verifyPhone keeps them. */
    private suspend fun signIn(): Boolean {
        apiService.authLogin(AuthLoginRequest(PHONE))
        val verified = apiService.authVerify(AuthVerifyRequest(PHONE, server.sms.lastCode(PHONE)!!))
        UserInfo.refreshToken = verified.refresh
        koin.get<SharedPreferences>().edit().putString("accessToken", verified.access).commit()
        return verified.registered
    }

    @Test
    fun loginVerifyAndTheRefreshRound() = runBlocking {
        apiService.authLogin(AuthLoginRequest(PHONE))
        val wrongCode = runCatching { apiService.authVerify(AuthVerifyRequest(PHONE, "0")) }.exceptionOrNull()
        assertEquals("Wrong code", wrongCode!!.toDmException().message)
        assertFalse(signIn())
        apiService.updateProfile(RegistrationRequest("Anna Petrova", "anna@example.com", 1, "Moscow", "101000", "Tverskaya 1"))
        assertTrue(signIn())
        apiService.registerDevice(CreatePinRequest(DEVICE_ID, PIN_TOKEN))
        UserInfo.pinToken = PIN_TOKEN

        // A run-out access token: the interceptor refreshes with the device's PIN token and retries.
        val refreshToken = UserInfo.refreshToken
        server.expireAccessTokens()
        assertEquals("Anna Petrova", apiService.getProfile().body()!!.fullName)
        assertNotEquals(refreshToken, UserInfo.refreshToken)

        val wrongPin = runCatching {
            koin.get<AuthService>().refreshToken(UpdateTokenRequest(UserInfo.refreshToken, DEVICE_ID, "other"))
        }.exceptionOrNull()
        assertEquals(403, (wrongPin as HttpException).code())

        // A refresh token used up by the rotation cannot refresh again: the app logs out.
        UserInfo.refreshToken = refreshToken
        server.expireAccessTokens()
        assertEquals(401, apiService.getProfile().code())
        assertNull(UserInfo.refreshToken)
    }

    @Test
    fun aTransferFromCommissionToFavourite() = runBlocking {
        signIn()
        val commission = apiService.getCommission(CommissionRequest(SENDER_PAN, RECIPIENT_PAN, null, null, 10000))
        assertEquals(150.0, commission.commission, 0.0)
        assertEquals(10150.0, commission.total, 0.0)

        val newCards = MakeTransactionRequest(
            MakeTransactionSender(
                owner = "ANNA PETROVA", pan = SENDER_PAN, expDate = "1239", cvc = "123", country = 1, city = "Moscow",
                address = "Tverskaya 1", zipCode = "101000", docType = "1", docNumber = "4500123456", name = "Salary"
            ),
            MakeTransactionRecipient(owner = "AIDOS KASYMOV", pan = RECIPIENT_PAN, name = "Brother"),
            BROWSER_INFO, 10000.0
        )
        val made = apiService.makeTransaction(newCards)
        val status = TransactionStatusRequest(made.transactionId)
        assertEquals(PaymentStatus.processing, apiService.getTransactionStatus(status).status)

        // The bank's 3-D Secure page, as the WebView goes through it: confirm, then the finish address.
        val web = OkHttpClient.Builder().followRedirects(false).build()
        val page = web.newCall(Request.Builder().url(made.url!!).build()).execute().body!!.string()
        val confirm = made.url!!.toHttpUrl().resolve(Regex("href=\"([^\"]+/confirm)\"").find(page)!!.groupValues[1])!!
        val finish = web.newCall(Request.Builder().url(confirm).build()).execute().header("Location")!!
        assertTrue(finish.contains("/postback/3ds/finish"))
        val deposited = apiService.getTransactionStatus(status)
        assertEquals(PaymentStatus.deposited, deposited.status)
        assertEquals(150.0, deposited.commission!!, 0.0)

        // Both new cards were saved; a second transfer uses them by id.
        val sender = apiService.getCards(CardKind.sender.name).single()
        val recipient = apiService.getCards(CardKind.recipient.name).single()
        assertEquals("Salary", sender.name)
        val second = apiService.makeTransaction(
            MakeTransactionRequest(
                MakeTransactionSender(cardId = sender.id.toInt()), MakeTransactionRecipient(cardId = recipient.id.toInt()),
                BROWSER_INFO, 500.0
            )
        )
        val firstPage = apiService.getTransactions(1, 1)
        assertEquals(second.transactionId, firstPage.results!!.single().id)
        assertNotNull(firstPage.next)
        val lastPage = apiService.getTransactions(2, 1)
        assertEquals(made.transactionId, lastPage.results!!.single().id)
        assertNull(lastPage.next)

        val favourite = apiService.addFavoriteTransaction(EditFavoriteTransactionRequest(made.transactionId, "Brother", "home"))
        assertEquals(favourite.body()!!.id, apiService.getTransactionStatus(status).favoriteId)
        assertEquals(made.transactionId, apiService.getFavoriteTransactions().single().paymentId)
    }

    companion object {
        private const val PHONE = "79161234567"
        private const val DEVICE_ID = "device-1"
        private const val PIN_TOKEN = "03ac674216f3e15c761ee1a5e255f067953623c8b388b4459e13f978d7c846f4"
        private const val SENDER_PAN = "4276001234567890"
        private const val RECIPIENT_PAN = "4400121234567890"
        private val BROWSER_INFO = BrowserInfo(0, 0, 8, "10.0.2.15", "180", "test", "application/json", "en", true, "01")
    }
}
