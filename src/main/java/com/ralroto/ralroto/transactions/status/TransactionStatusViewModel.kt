/*
 * Drives the transaction status screen: init loads one transaction by id and renders it into three
 * LiveData outputs, a Screen state, a status icon resource and a list of adapter items. Every
 * render goes through updateValues, which runs on each fetch emission, on matching favorite-change
 * events and after a favorite is deleted. Because of that, favoriteId has to be updated before
 * each render so the Success state carries the right isFavorite flag. User actions post navigation
 * events, and the favorite action either navigates to an add flow or deletes the favorite in
 * place.
 */
package com.ralroto.ralroto.transactions.status

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralroto.ralroto.Event
import com.ralroto.ralroto.R
import com.ralroto.ralroto.cards.choose_card.mapToSelectedCard
import com.ralroto.ralroto.cards.data.Card
import com.ralroto.ralroto.choosecards.adapter.items.CardPairItem
import com.ralroto.ralroto.choosecards.adapter.items.CommissionItem
import com.ralroto.ralroto.core.StringsProvider
import com.ralroto.ralroto.core.adapter.SPACE_92_DIVIDER
import com.ralroto.ralroto.core.adapter.items.TitleItem
import com.ralroto.ralroto.data.error.toDmException
import com.ralroto.ralroto.extensions.getFormattedDate
import com.ralroto.ralroto.extensions.getFormattedRubPrice
import com.ralroto.ralroto.main.adapter.items.DividerItem
import com.ralroto.ralroto.transactions.TransactionsRepository
import com.ralroto.ralroto.transactions.data.PaymentStatus
import com.ralroto.ralroto.transactions.data.Transaction
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * Both repositories share a type. The fetch by id uses the first one, while the favorite channel,
 * the latest-transactions refresh and favorite deletion use the second.
 */
class TransactionStatusViewModel(
    private val transactionStatusRepository: TransactionsRepository,
    private val transactionsRepository: TransactionsRepository,
    private val stringsProvider: StringsProvider,
) : ViewModel() {

    private val _navigateTo = MutableLiveData<Event<NavigationPath>>()
    private val _screen: MutableLiveData<Screen> = MutableLiveData()
    private val _items: MutableLiveData<List<Any>> = MutableLiveData()
    private val _radarImage: MutableLiveData<Int> = MutableLiveData()

    val screen: LiveData<Screen> = _screen
    val items: LiveData<List<Any>> = _items
    val radarIcon: LiveData<Int> = _radarImage
    /**
     * Stays null until the first fetch emission, so actionShare and actionFavorite do nothing
     * before then.
     */
    private var currentTransaction: Transaction? = null
    /**
     * A null value means the transaction is not a favorite. It sets the isFavorite flag of Success
     * and decides which branch actionFavorite takes.
     */
    private var favoriteId: String? = null
    private var transactionId: String? = null

    val navigateTo: LiveData<Event<NavigationPath>> = _navigateTo

    fun init(transactionId: String) {
        // Progress stays visible until the first emission. If the fetch fails, the Error screen
        // carries the message to show.
        _screen.value = Screen.Progress
        this.transactionId = transactionId
        observeUpdateTransaction()
        viewModelScope.launch {
            // Each emission re-renders the screen, so a flow that emits several times updates the
            // status as it changes.
            transactionStatusRepository.getTransactionById(transactionId)
                .catch {
                    it.printStackTrace()
                    _screen.value = Screen.Error(it.toDmException().getLocalizedMessage(stringsProvider))
                }
                .collect {
                    currentTransaction = it
                    // Set before updateValues so that mapToScreen reads this transaction's
                    // favorite state and not a stale one.
                    favoriteId = it.favoriteId
                    // The result is discarded by the empty collect, and errors are only printed,
                    // so a failed refresh never changes this screen.
                    updateLatestTransactions()

                    updateValues(it)
                }
        }
    }

    private fun observeUpdateTransaction() {
        transactionsRepository.channelChangeFavoriteTransaction
            .asFlow()
            .onEach { transaction ->
                if (transaction?.id == currentTransaction?.id) {
                    favoriteId = transaction?.favId
                    currentTransaction?.let(this::updateValues)
                }
            }
            .launchIn(viewModelScope)
    }

    private fun updateLatestTransactions() {
        viewModelScope.launch {
            transactionsRepository.getLatestTransactions().catch { it.printStackTrace() }.collect()
        }
    }

    /**
     * Emits nothing when no transaction is loaded or it has no receipt URL.
     */
    fun actionShare() {
        currentTransaction?.receiptUrl?.let {
            _navigateTo.postValue(Event(NavigationPath.Share(it)))
        }
    }

    /**
     * If the delete flow fails, the error is only printed and favoriteId stays set, so the screen
     * keeps showing the item as a favorite.
     */
    private fun removeFromFavorite() {
        favoriteId?.let {
            viewModelScope.launch {
                transactionsRepository.deleteFavoriteTransaction(it)
                    .catch {
                        it.printStackTrace()
                    }
                    .collect {
                        // Cleared before the re-render so a deposited transaction switches to
                        // Success(isFavorite = false).
                        favoriteId = null
                        currentTransaction?.let(this@TransactionStatusViewModel::updateValues)
                    }
            }
        }
    }

    /**
     * Acts as a toggle: with no favorite id it opens the add flow for this transaction's id, and
     * otherwise it deletes the existing favorite.
     */
    fun actionFavorite() {
        if(favoriteId == null) {
            currentTransaction?.id?.let {
                _navigateTo.postValue(Event(NavigationPath.AddToFavorite(it)))
            }
        } else {
            removeFromFavorite()
        }
    }

    fun actionSupport() {
        _navigateTo.postValue(Event(NavigationPath.Support))
    }

    fun actionMain() {
        _navigateTo.postValue(Event(NavigationPath.MainPage))
    }

    /**
     * Builds a new list on every call, in the order divider, title, divider, card pair,
     * commission, so the adapter always gets five items.
     */
    private fun updateValues(transaction: Transaction) {
        _screen.value = mapToScreen(transaction)
        _radarImage.value = mapToRadarImage(transaction)
        _items.value = mutableListOf<Any>().apply {
            addTitle(this, transaction.status)
            addCards(this, transaction.cardSender, transaction.cardRecipient)
            addCommission(this, transaction)
        }
    }

    private fun addCommission(list: MutableList<Any>, transaction: Transaction) {
        // With a null commission this is empty and total equals the amount. For example, a
        // commission of 50 on an amount of 1000 gives a total of 1050, and both are formatted by
        // getFormattedRubPrice.
        val commission = transaction.commission?.getFormattedRubPrice() ?: ""
        val amount = transaction.amount.getFormattedRubPrice()
        val total = transaction.commission?.let { (it + transaction.amount).getFormattedRubPrice() }
            ?: transaction.amount.getFormattedRubPrice()
        // The id is shown with a leading "#", so transaction 42 becomes "#42".
        val id = "#" + transaction.id
        val date = transaction.createdAt.getFormattedDate()

        list.add(CommissionItem(commission, total, amount, date, id))
    }

    private fun addCards(list: MutableList<Any>, cardSender: Card, cardRecipient: Card) {
        list.add(CardPairItem(cardSender.mapToSelectedCard(), cardRecipient.mapToSelectedCard()))
    }

    /**
     * The when covers all three statuses, and only deposited carries the favorite flag.
     */
    private fun mapToScreen(transaction: Transaction): Screen =
        when (transaction.status) {
            PaymentStatus.deposited -> Screen.Success(favoriteId != null)
            PaymentStatus.processing -> Screen.Processing
            PaymentStatus.canceled -> Screen.Failure
        }

    private fun mapToRadarImage(transaction: Transaction): Int =
        when (transaction.status) {
            PaymentStatus.deposited -> R.drawable.ic_locator_success
            PaymentStatus.processing -> R.drawable.ic_locator_processing
            PaymentStatus.canceled -> R.drawable.ic_locator_failure
        }

    private fun addTitle(
        list: MutableList<Any>,
        paymentStatus: PaymentStatus
    ): List<Any> {
        val (title, subtitle) = when (paymentStatus) {
            PaymentStatus.deposited -> {
                stringsProvider.getString(R.string.status_success_title) to
                        stringsProvider.getString(R.string.status_success_subtitle)
            }
            PaymentStatus.processing -> {
                stringsProvider.getString(R.string.status_progress_title) to
                        stringsProvider.getString(R.string.status_progress_subtitle)
            }
            PaymentStatus.canceled -> {
                stringsProvider.getString(R.string.status_failure_title) to
                        stringsProvider.getString(R.string.status_failure_subtitle)
            }
        }

        // The two dividers share the same type, so their DividerId names are what tell them apart.
        list.add(DividerItem(id = DividerId.TITLE.name, type = SPACE_92_DIVIDER))
        list.add(TitleItem(title = title, subtitle = subtitle))
        list.add(DividerItem(id = DividerId.CONTAINER.name, type = SPACE_92_DIVIDER))
        return list
    }

    private enum class DividerId {
        TITLE, CONTAINER
    }

    /**
     * init sets Progress and a failed fetch sets Error. mapToScreen produces the other three
     * states from the payment status.
     */
    sealed class Screen {
        data class Success(val isFavorite: Boolean) : Screen()
        object Processing : Screen()
        object Failure : Screen()
        object Progress : Screen()
        data class Error(val message: String?) : Screen()
    }

    /**
     * AddToFavorite carries the transaction id, and Share carries the receipt URL.
     */
    sealed class NavigationPath {
        data class AddToFavorite(val id: String) : NavigationPath()
        data class Share(val url: String) : NavigationPath()
        object Support : NavigationPath()
        object MainPage : NavigationPath()
    }
}
