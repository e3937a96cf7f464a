package com.ralroto.ralroto.transactions

import com.ralroto.ralroto.choosecards.RepeatTransactionData
import com.ralroto.ralroto.choosecards.toRepeatData
import com.ralroto.ralroto.data.service.ApiService
import com.ralroto.ralroto.maketransaction.data.MakeTransactionRequest
import com.ralroto.ralroto.maketransaction.data.MakeTransactionResponse
import com.ralroto.ralroto.transactions.data.EditFavoriteTransactionRequest
import com.ralroto.ralroto.transactions.data.FavoriteTransaction
import com.ralroto.ralroto.transactions.data.Transaction
import com.ralroto.ralroto.transactions.data.TransactionResponse
import com.ralroto.ralroto.transactions.data.TransactionStatusRequest
import com.ralroto.ralroto.transactions.edit.EditFavoriteTransactionsViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import retrofit2.HttpException

/**
 * Класс для управления данными, связанными с транзакциями.
 *
 * @property api Сервис для выполнения запросов к API для получения данных о транзакциях.
 */
class TransactionsRepository(
    private val api: ApiService
) {
    private val localFavoriteTransaction = mutableListOf<FavoriteTransaction>()
    private val localTransactionList = mutableListOf<Transaction>()
    /**
     * Each subscriber buffers at most one unreceived value, so send suspends while any
     * subscriber's buffer is full.
     */
    val channelChangeIcon: BroadcastChannel<String> = BroadcastChannel(1)
    val channelChangeFavoriteTransaction: BroadcastChannel<EditFavoriteTransactionsViewModel.EditTransaction?> =
        BroadcastChannel(1)
    val channelChangeTransaction: BroadcastChannel<Transaction> = BroadcastChannel(1)

    /**
     * This returns the backing list itself, so callers see later page loads and resets without
     * asking again.
     */
    val localTransactions: List<Transaction>
        get() = localTransactionList

    suspend fun updateFavoriteTransaction(transaction: EditFavoriteTransactionsViewModel.EditTransaction?) =
        channelChangeFavoriteTransaction.send(transaction)

    suspend fun updateTransaction(transaction: Transaction) =
        channelChangeTransaction.send(transaction)

    suspend fun updateTransactionIcon(icon: String) = channelChangeIcon.send(icon)

    fun getLocalTransactionById(id: String): Transaction? {
        return localTransactionList.firstOrNull { it.id == id }
    }

    fun getRepeatTransactionDataById(id: String): RepeatTransactionData? {
        // Favorites are searched first, so when a favorite and a loaded transaction share an id,
        // the favorite's repeat data wins.
        val favorite = localFavoriteTransaction.firstOrNull { it.id == id }
            ?.let { favorite -> favorite.toRepeatData() }
        if (favorite != null) {
            return favorite
        }
        // Only transactions from pages already collected through getTransactions are found here.
        val transaction = localTransactionList.firstOrNull { it.id == id }
            ?.let { transaction -> transaction.toRepeatData() }
        if (transaction != null) {
            return transaction
        }
        return null
    }

    fun getLocalFavoriteTransactionById(id: String): FavoriteTransaction? {
        return localFavoriteTransaction.firstOrNull { it.id == id }
    }

    /**
     * Функция получения списка избранных транзакций.
     * @return Flow от список избранных транзакций.
     */
    fun getFavoriteTransactions(): Flow<List<FavoriteTransaction>> {
        return flow {
            val favoriteTransactions = api.getFavoriteTransactions()
            // The cache is cleared only after the request returns, so a failed request keeps the
            // previous favorites.
            localFavoriteTransaction.clear()
            localFavoriteTransaction.addAll(favoriteTransactions)
            emit(favoriteTransactions)
        }.flowOn(Dispatchers.IO)
    }

    /**
     * Функция получения списка транзакций.
     * @param page Номер страницы для пагинации.
     * @return Flow от объекта TransactionResponse, содержащего данные о транзакциях.
     */
    fun getTransactions(page: Int, cardId: String? = null): Flow<TransactionResponse> {
        return flow {
            val transactionsResponse = api.getTransactions(page, PAGE_SIZE, cardId)
            transactionsResponse.results?.let {
                // The first page replaces the cache and every other page appends to it, so pages
                // must be loaded in order from START_PAGE. Reloading page 2 without page 1 adds
                // its items a second time. A null results field leaves the cache as it was.
                if (page == START_PAGE) {
                    localTransactionList.clear()
                    localTransactionList.addAll(it)
                } else {
                    localTransactionList.addAll(it)
                }
            }
            emit(transactionsResponse)
        }.flowOn(Dispatchers.IO)
    }

    /**
     * This reloads the first page, which also resets the transaction cache. A null results field
     * becomes an empty list here while the cache is left untouched.
     */
    fun getLatestTransactions(): Flow<List<Transaction>> =
        getTransactions(START_PAGE).map { it.results ?: emptyList() }

    /**
     * Функция выполнения транзакции.
     * @param makeTransactionRequest Данные для выполнения транзакции.
     * @return Flow от объекта MakeTransactionResponse.
     */
    fun makeTransaction(makeTransactionRequest: MakeTransactionRequest): Flow<MakeTransactionResponse> {
        // There is no flowOn here, so the request runs in the collector's context. Like the other
        // flows, it is cold and repeats the call on every collection.
        return flow {
            emit(api.makeTransaction(makeTransactionRequest))
        }
    }

    /**
     * Функция получения данных о транзакции по идентификатору.
     * @param transactionId Идентификатор транзакции.
     * @return Flow от объекта Transaction.
     */
    fun getTransactionById(transactionId: String): Flow<Transaction> {
        return flow {
            emit(api.getTransactionStatus(TransactionStatusRequest(transactionId)))
        }.flowOn(Dispatchers.IO)
    }

    /**
     * Функция при изменении избранной транзакции (добавляет транзакцию в избранное или редактирует ее).
     * @param isFavorite Флаг, указывающий, была ли транзакция добавлена в избранное ранее.
     * @param favoriteId Идентификатор транзакции.
     * @return Flow со значением типа String.
     */
    fun changeFavoriteTransaction(
        isFavorite: Boolean,
        favoriteId: String,
        name: String,
        icon: String
    ): Flow<String> = if (isFavorite) {
        // When isFavorite is true, favoriteId names an existing favorite. Otherwise it is passed
        // on as the templateId of a new one.
        editFavoriteTransaction(favoriteId, name, icon)
    } else {
        addFavoriteTransaction(favoriteId, name, icon)
    }

    /**
     * Функция изменения избранной транзакции.
     * @param favoriteId Идентификатор транзакции.
     * @return Flow со значением типа String.
     */
    fun editFavoriteTransaction(
        favoriteId: String,
        name: String,
        icon: String
    ): Flow<String> {
        return flow {
            val response = api.editFavoriteTransaction(
                favoriteId,
                EditFavoriteTransactionRequest(
                    icon = icon, name = name
                )
            )
            if (!response.isSuccessful) throw HttpException(response)
            // This emits the id that was passed in, not anything from the response.
            emit(favoriteId)
        }
    }

    /**
     * Функция удаления транзакции из избранного.
     * @param favoriteId Идентификатор транзакции.
     * @return Flow<Any?> Ответ удаления транзакции из избранного.
     */
    fun deleteFavoriteTransaction(favoriteId: String): Flow<Any?> {
        return flow {
            api.deleteFavoriteTransaction(favoriteId)
                .let { deleteFavoriteTransactionResponse ->
                    if (!deleteFavoriteTransactionResponse.isSuccessful) throw HttpException(deleteFavoriteTransactionResponse)
                    emit(deleteFavoriteTransactionResponse)
                }
        }
    }

    /**
     * Добавляет транзакцию в избранное.
     * @param paymentId Идентификатор транзакции, которую нужно добавить в избранное.
     * @return Flow со значением типа String.
     */
    fun addFavoriteTransaction(
        paymentId: String,
        name: String,
        icon: String
    ): Flow<String> {
        return flow {
            api.addFavoriteTransaction(
                EditFavoriteTransactionRequest(
                    paymentId = paymentId, icon = icon, name = name
                )
            ).run {
                // When the response body is null, the flow completes without emitting a value.
                body()?.let {
                    emit(it.id)
                }
            }
        }
    }

    companion object {
        /**
         * The page size is sent with every request. With 20, page 3 starts at item 41.
         */
        const val PAGE_SIZE = 20
        const val START_PAGE = 1
    }
}
