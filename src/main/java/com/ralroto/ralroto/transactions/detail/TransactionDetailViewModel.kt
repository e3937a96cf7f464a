/*
 * Backs a detail screen for either a plain transaction or a favorite transaction, chosen once by
 * the isFavorite flag passed to init. init reads the record from the repository's local store,
 * keeps it as the current record, posts display items built by TransactionDetailVMFactory to
 * state, and starts listening to the repository's favorite-change channel. Action clicks arrive as
 * enum constant names and become navigation events, a delete confirmation, or delete requests to
 * the repository. Delete requests share one apiJob and report progress through favActionState or
 * transactionActionState. Later edits from the channel rebuild the current record and repost
 * state.
 */
package com.ralroto.ralroto.transactions.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.ralroto.ralroto.Event
import com.ralroto.ralroto.core.StringsProvider
import com.ralroto.ralroto.data.model.ResultWrapper
import com.ralroto.ralroto.extensions.failure
import com.ralroto.ralroto.extensions.loading
import com.ralroto.ralroto.extensions.success
import com.ralroto.ralroto.transactions.TransactionsRepository
import com.ralroto.ralroto.transactions.data.FavoriteTransaction
import com.ralroto.ralroto.transactions.data.Transaction
import com.ralroto.ralroto.transactions.edit.EditFavoriteTransactionsViewModel.EditTransaction

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * stringsProvider is not kept as a property; it is only handed to the item factory below.
 */
class TransactionDetailViewModel(
    stringsProvider: StringsProvider,
    private val transactionsRepository: TransactionsRepository
) : ViewModel() {

    val favActionState: LiveData<ResultWrapper<Any, Throwable>>
        get() = _favActionState

    /**
     * Display items for the screen; the element type is Any because the factory decides what each
     * row is.
     */
    val state: LiveData<List<Any>>
        get() = _state

    val navigateTo: LiveData<Event<NavigationPath>>
        get() = _navigateTo

    val transactionActionState: LiveData<ResultWrapper<Any, Throwable>>
        get() = _transactionActionState

    val showDeleteConfirmation: LiveData<Event<Unit>>
        get() = _showDeleteConfirmation

    private val _state: MutableLiveData<List<Any>> = MutableLiveData()
    private val _favActionState: MutableLiveData<ResultWrapper<Any, Throwable>> = MutableLiveData()
    private val _transactionActionState: MutableLiveData<ResultWrapper<Any, Throwable>> = MutableLiveData()
    private val _navigateTo: MutableLiveData<Event<NavigationPath>> = MutableLiveData()
    private val _showDeleteConfirmation: MutableLiveData<Event<Unit>> = MutableLiveData()

    private val transactionDetailVMFactory = TransactionDetailVMFactory(stringsProvider)
    private var currentTransaction: Transaction? = null
    private var currentFavoriteTransaction: FavoriteTransaction? = null
    /**
     * Set on the first init call so that later calls neither reload data nor add a second channel
     * subscriber.
     */
    private var isInitialized = false
    /**
     * Fixed at init; decides whether currentFavoriteTransaction or currentTransaction is the
     * record that actions and channel updates work on.
     */
    private var isFavorite = false
    /**
     * The last delete request; starting a new delete cancels the previous one, so only one runs at
     * a time.
     */
    private var apiJob: Job? = null

    fun init(id: String, isFavorite: Boolean) {
        if (!isInitialized) {
            isInitialized = true
            this.isFavorite = isFavorite
            loadData(id, isFavorite)
            observeUpdateTransaction()
        }
    }

    /**
     * The id is matched against enum constant names, which are distinct across all four enums, so
     * each id selects at most one branch; an unknown id does nothing.
     */
    fun onTransactionActionClick(id: String) {
        when (id) {
            FavoriteActions.ACTION_EDIT.name -> {
                openEditFavorite(isFavorite = true)
            }

            FavoriteActions.ACTION_DELETE.name -> {
                // Only asks the view to confirm; the removal itself happens in
                // deleteTransactionFromFavorites.
                _showDeleteConfirmation.postValue(Event(Unit))
            }

            FavoriteActions.ACTION_SEND_MONEY.name -> {
                repeatTransaction()
            }

            // Toggles the favorite: an existing favorite is removed directly, otherwise the edit
            // screen opens to create one.
            TransactionDepositedActions.ACTION_CHANGE_FAVORITE.name -> {
                currentTransaction?.let { transaction ->
                    if (transaction.isFavorite()) {
                        changeTransactionFavoriteStatusToDefault(transaction)
                    } else {
                        openEditFavorite(isFavorite = false)
                    }
                }
            }

            TransactionDepositedActions.ACTION_SHARE_TRANSACTION.name -> {
                // Without a receipt URL nothing is shared and no event is posted.
                currentTransaction?.receiptUrl?.let {
                    _navigateTo.postValue(Event(NavigationPath.ShareTransaction(it)))
                }
            }

            TransactionCanceledActions.ACTION_SUPPORT.name -> {
                _navigateTo.postValue(Event(NavigationPath.OpenSupport))
            }

            TransactionActions.ACTION_REPEAT_TRANSACTION.name -> {
                repeatTransaction()
            }
        }
    }

    /**
     * The parameter shadows the field: true sends the favorite's id, name and icon, false sends
     * only the transaction id with name and icon left null.
     */
    private fun openEditFavorite(isFavorite: Boolean) {
        if (isFavorite) {
            currentFavoriteTransaction?.let {
                _navigateTo.postValue(
                    Event(
                        NavigationPath.OpenEditTransaction(
                            transactionId = it.id,
                            name = it.name,
                            icon = it.icon
                        )
                    )
                )
            }
        } else {
            currentTransaction?.let {
                _navigateTo.postValue(
                    Event(
                        NavigationPath.OpenEditTransaction(
                            transactionId = it.id,
                            name = null,
                            icon = null
                        )
                    )
                )
            }
        }
    }

    /**
     * Uses the field isFavorite to choose which record's id to repeat; if that record was never
     * loaded nothing is posted.
     */
    private fun repeatTransaction() {
        if (isFavorite) {
            currentFavoriteTransaction?.let {
                _navigateTo.postValue(Event(NavigationPath.RepeatTransaction(it.id)))
            }
        } else {
            currentTransaction?.let {
                _navigateTo.postValue(Event(NavigationPath.RepeatTransaction(it.id)))
            }
        }
    }

    fun deleteTransactionFromFavorites() {
        val transaction = currentFavoriteTransaction
        if (transaction != null) {
            apiJob?.cancel()
            // Loading is posted inside the coroutine, so a cancelled earlier job leaves its last
            // state until this one starts.
            apiJob = viewModelScope.launch {
                _favActionState.loading()
                transactionsRepository.deleteFavoriteTransaction(favoriteId = transaction.id)
                    .catch {
                        it.printStackTrace()
                        _favActionState.failure(it)
                    }
                    .collect {
                        // The deleted favorite's id, name and icon are handed to the repository
                        // after the server confirms, with no favId, as the favorite is gone.
                        val updateTransaction = EditTransaction(
                            id = transaction.id,
                            favId = null,
                            name = transaction.name,
                            icon = transaction.icon
                        )
                        transactionsRepository.updateFavoriteTransaction(updateTransaction)
                        // Success is posted only after the repository has been told about the
                        // change, so observers of the channel see it first.
                        _favActionState.success(Any())
                    }
            }
        } else {
            Timber.e("currentFavoriteTransaction null")
        }
    }

    private fun changeTransactionFavoriteStatusToDefault(transaction: Transaction) {
        // A transaction with no favoriteId is not a favorite, so nothing is sent and no state is
        // posted.
        val favoriteId = transaction.favoriteId
        if (favoriteId != null) {
            apiJob?.cancel()
            apiJob = viewModelScope.launch {
                _transactionActionState.loading()
                transactionsRepository.deleteFavoriteTransaction(favoriteId = favoriteId)
                    .catch {
                        it.printStackTrace()
                        _transactionActionState.failure(it)
                    }
                    .collect {
                        // Sends null on the change channel, clears favoriteId locally and reposts
                        // items, then stores the cleared copy in the repository.
                        transactionsRepository.updateFavoriteTransaction(null)
                        updateTransaction(null)
                        transactionsRepository.updateTransaction(transaction.copy(favoriteId = null))
                        _transactionActionState.success(Any())
                    }
            }
        }
    }

    /**
     * Applies each edit from the repository channel to the current record; on the plain
     * transaction screen the rebuilt transaction is also written back to the repository. The
     * collection ends when viewModelScope is cleared.
     */
    private fun observeUpdateTransaction() {
        transactionsRepository.channelChangeFavoriteTransaction.asFlow()
            .onEach { editTransaction ->
                if (isFavorite) {
                    updateFavoriteTransaction(editTransaction)
                } else {
                    updateTransaction(editTransaction)
                    currentTransaction?.let { transactionsRepository.updateTransaction(it) }
                }
            }
            .launchIn(viewModelScope)
    }

    /**
     * A null edit is ignored. Otherwise null fields keep old values; for example an edit with name
     * "Rent" and icon null replaces only the name and keeps the icon.
     */
    private fun updateFavoriteTransaction(editTransaction: EditTransaction?) {
        var transaction: FavoriteTransaction? = null
        if (editTransaction != null) {
            currentFavoriteTransaction?.let {
                transaction = it.copy(
                    name = editTransaction.name ?: it.name,
                    icon = editTransaction.icon ?: it.icon
                )
                _state.postValue(
                    transactionDetailVMFactory.createFavoriteTransactionItems(
                        transaction!!
                    )
                )
            }

            // If no favorite was loaded, transaction is still null here and the current record
            // stays null.
            currentFavoriteTransaction = transaction
        }
    }

    /**
     * Unlike the favorite path, nothing is merged: a null edit or a null favId clears favoriteId,
     * so an edit with favId "f1" marks the transaction as favorite "f1" and a later null removes
     * it.
     */
    private fun updateTransaction(editTransaction: EditTransaction?) {
        var transaction: Transaction? = null
        currentTransaction?.let {
            transaction = it.copy(
                favoriteId = editTransaction?.favId
            )
            _state.postValue(transactionDetailVMFactory.createTransactionItems(transaction!!))
        }

        // With no current transaction this assigns null again and posts nothing.
        currentTransaction = transaction
    }

    /**
     * If the local lookup returns null, nothing is posted and the current record stays null, so
     * every action that needs it does nothing.
     */
    private fun loadData(id: String, isFavorite: Boolean) {
        if (isFavorite) {
            transactionsRepository.getLocalFavoriteTransactionById(id)?.let { transaction ->
                currentFavoriteTransaction = transaction
                _state.postValue(
                    transactionDetailVMFactory.createFavoriteTransactionItems(
                        transaction
                    )
                )
            }
        } else {
            transactionsRepository.getLocalTransactionById(id)?.let { transaction ->
                currentTransaction = transaction
                _state.postValue(transactionDetailVMFactory.createTransactionItems(transaction))
            }
        }
    }

    /**
     * Navigation targets posted once each through Event on navigateTo.
     */
    sealed class NavigationPath {
        data class OpenEditTransaction(val transactionId: String, val name: String?, val icon: String?) : NavigationPath()
        data class ShareTransaction(val url: String) : NavigationPath()
        data class RepeatTransaction(val transactionId: String) : NavigationPath()
        object OpenSupport : NavigationPath()
    }

    /**
     * Constant names double as the action ids compared in onTransactionActionClick, so renaming a
     * constant changes the id the view must send.
     */
    enum class FavoriteActions {
        ACTION_DELETE,
        ACTION_EDIT,
        ACTION_SEND_MONEY
    }

    enum class TransactionActions {
        ACTION_REPEAT_TRANSACTION
    }

    enum class TransactionDepositedActions {
        ACTION_CHANGE_FAVORITE,
        ACTION_SHARE_TRANSACTION
    }

    enum class TransactionCanceledActions {
        ACTION_SUPPORT,
    }
}
