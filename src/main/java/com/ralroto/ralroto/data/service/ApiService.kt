/*
 * Declares the Retrofit endpoints the app calls for startup data, phone login, profile, cards,
 * payments, favorites, stories and support. Paths are relative, so they resolve against the base
 * URL of whichever Retrofit instance builds the service. Methods returning a plain body type throw
 * on a non-2xx reply, while those returning Response<...> hand back the raw response so the caller
 * checks the status code and body itself. Every method is suspend, so calls must come from a
 * coroutine.
 */
package com.ralroto.ralroto.data.service

import com.ralroto.ralroto.cards.add.BinInfo
import com.ralroto.ralroto.cards.add.BinInfoRequest
import com.ralroto.ralroto.cards.add.Sanction
import com.ralroto.ralroto.cards.add.SanctionRequest
import com.ralroto.ralroto.cards.data.Card
import com.ralroto.ralroto.cards.data.EditCardRequest
import com.ralroto.ralroto.choosecards.Amount
import com.ralroto.ralroto.choosecards.Commission
import com.ralroto.ralroto.choosecards.CommissionRequest
import com.ralroto.ralroto.data.model.authlogin.AuthLoginRequest
import com.ralroto.ralroto.data.model.authlogin.AuthLoginResponse
import com.ralroto.ralroto.data.model.authverify.AuthVerifyRequest
import com.ralroto.ralroto.data.model.authverify.AuthVerifyResponse
import com.ralroto.ralroto.main.data.InitAppInfo
import com.ralroto.ralroto.maketransaction.data.MakeTransactionRequest
import com.ralroto.ralroto.maketransaction.data.MakeTransactionResponse
import com.ralroto.ralroto.pin.createpin.CreatePinRequest
import com.ralroto.ralroto.profile.Profile
import com.ralroto.ralroto.rates.Rate
import com.ralroto.ralroto.registration.RegistrationRequest
import com.ralroto.ralroto.searchcountry.Country
import com.ralroto.ralroto.stories.Story
import com.ralroto.ralroto.stories.StoryReadRequest
import com.ralroto.ralroto.support.SupportRequest
import com.ralroto.ralroto.support.SupportTopic
import com.ralroto.ralroto.transactions.data.EditFavoriteTransactionRequest
import com.ralroto.ralroto.transactions.data.FavoriteTransaction
import com.ralroto.ralroto.transactions.data.Transaction
import com.ralroto.ralroto.transactions.data.TransactionResponse
import com.ralroto.ralroto.transactions.data.TransactionStatusRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {
    @GET("v1/main/init")
    suspend fun getInitAppInfo(): InitAppInfo

    @POST("v1/auth/login")
    suspend fun authLogin(@Body authLoginRequest: AuthLoginRequest): AuthLoginResponse

    /**
     * Second login step: the response holds the access and refresh tokens plus the registered
     * flag, as AuthRepository.verifyPhone reads them.
     */
    @POST("v1/auth/login/verify")
    suspend fun authVerify(@Body authVerifyRequest: AuthVerifyRequest): AuthVerifyResponse

    /**
     * Profile updates return Response<Any>, so callers inspect isSuccessful rather than a typed
     * body.
     */
    @PUT("v1/users/profile")
    suspend fun updateProfile(@Body registrationRequest: RegistrationRequest): Response<Any>

    @GET("v1/payments/rates")
    suspend fun getRates(): List<Rate>

    @GET("v1/payments/amounts")
    suspend fun getAmounts(): List<Amount>

    /**
     * Three country lists come from different paths (collections, auth, payments), each wrapped in
     * Response.
     */
    @GET("v1/collections/countries")
    suspend fun getCountries(): Response<List<Country>>

    @GET("v1/auth/countries")
    suspend fun getAuthCountries(): Response<List<Country>>

    @GET("v1/payments/countries")
    suspend fun getReceiverCountries(): Response<List<Country>>

    @GET("v1/stories")
    suspend fun getStories(): List<Story>

    @POST("v1/stories/read")
    suspend fun markStoryViewed(@Body request: StoryReadRequest): Response<Any>

    /**
     * {favorite_id} is replaced by the favoriteId argument, URL-encoded by Retrofit.
     */
    @DELETE("v1/payments/favorites/{favorite_id}")
    suspend fun deleteFavoriteTransaction(@Path("favorite_id") favoriteId: String): Response<Any>

    @PUT("v1/payments/favorites/{favorite_id}")
    suspend fun editFavoriteTransaction(
        @Path("favorite_id") favoriteId: String,
        @Body request: EditFavoriteTransactionRequest
    ): Response<Any>

    /**
     * Adding reuses EditFavoriteTransactionRequest as the body, and the created
     * FavoriteTransaction comes back inside Response.
     */
    @POST("v1/payments/favorites")
    suspend fun addFavoriteTransaction(@Body request: EditFavoriteTransactionRequest): Response<FavoriteTransaction>

    @GET("v1/payments/favorites")
    suspend fun getFavoriteTransactions(): List<FavoriteTransaction>

    @GET("v1/users/profile")
    suspend fun getProfile() : Response<Profile>

    @POST("v1/cards/bininfo")
    suspend fun getBinInfo(@Body request: BinInfoRequest) : BinInfo

    /**
     * cardKind is appended as the card_kind query parameter.
     */
    @GET("v1/payments/cards")
    suspend fun getCards(@Query("card_kind") cardKind: String) : List<Card>

    @POST("v1/payments/commission")
    suspend fun getCommission(@Body commissionRequest: CommissionRequest) : Commission

    @DELETE("v1/payments/cards/{card_id}")
    suspend fun deleteCard(@Path("card_id") cardId: String): Response<Any>

    /**
     * Editing a card sends EditCardRequest to the same path that deleteCard uses with DELETE.
     */
    @PUT("v1/payments/cards/{card_id}")
    suspend fun editCard(
        @Path("card_id") cardId: String,
        @Body request: EditCardRequest
    ): Response<Any>

    /**
     * Status lookup uses POST with a body rather than GET and returns a single Transaction.
     */
    @POST("v1/payments/status")
    suspend fun getTransactionStatus(@Body transactionStatusRequest: TransactionStatusRequest) : Transaction

    @GET("v1/support/topics")
    suspend fun getSupportTopics() : List<SupportTopic>

    @POST("v1/support/help")
    suspend fun sendSupportMessage(@Body request: SupportRequest) : Response<Any>

    /**
     * Pages are requested by page and page_size; when cardId is left null, Retrofit drops the
     * card_id parameter entirely. Example: getTransactions(2, 20) requests
     * v1/payments?page=2&page_size=20.
     */
    @GET("v1/payments")
    suspend fun getTransactions(
        @Query("page") page: Int,
        @Query("page_size") pageSize: Int,
        @Query("card_id") cardId: String? = null
    ): TransactionResponse

    @POST("v1/payments/card2card")
    suspend fun makeTransaction(@Body makeTransactionRequest: MakeTransactionRequest) : MakeTransactionResponse

    @POST("v1/payments/sanctions")
    suspend fun checkSanctions(@Body request: SanctionRequest): Sanction

    /**
     * Device registration takes a CreatePinRequest body.
     */
    @POST("v1/users/profile/devices")
    suspend fun registerDevice(@Body createPinRequest: CreatePinRequest) : Response<Any>

    companion object {
        private const val API_PATH = "v1"
    }
}
