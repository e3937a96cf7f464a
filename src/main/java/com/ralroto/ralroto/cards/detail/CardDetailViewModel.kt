/*
 * Builds the rows of a card detail screen and turns taps on that screen into navigation events, a
 * delete prompt, or a delete request whose progress is published as a result state. init must be
 * called first: it stores the card that the refresh, action and delete calls read, and until then
 * those calls do nothing beyond an error log in the action and delete handlers. createItems turns
 * a card into a flat list of header, divider, info and action rows, and updateIfNeed reuses it
 * after reloading the card from local storage. One-shot outcomes are wrapped in Event so each is
 * handled once.
 */
package com.ralroto.ralroto.cards.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralroto.ralroto.Event
import com.ralroto.ralroto.R
import com.ralroto.ralroto.cards.CardItem
import com.ralroto.ralroto.cards.CardsRepository
import com.ralroto.ralroto.cards.detail.adapter.items.CardInfoItem
import com.ralroto.ralroto.cards.detail.adapter.items.CardNameItem
import com.ralroto.ralroto.cards.detail.adapter.items.CardNumberItem
import com.ralroto.ralroto.cards.mapToItem
import com.ralroto.ralroto.core.StringsProvider
import com.ralroto.ralroto.core.adapter.DIVIDER_LINE
import com.ralroto.ralroto.core.adapter.SPACE_12_DIVIDER
import com.ralroto.ralroto.core.adapter.SPACE_16_DIVIDER
import com.ralroto.ralroto.core.adapter.SPACE_24_DIVIDER
import com.ralroto.ralroto.core.adapter.items.ActionDetailItem
import com.ralroto.ralroto.core.adapter.items.ActionItem
import com.ralroto.ralroto.core.adapter.items.BottomSheetLineItem
import com.ralroto.ralroto.data.model.ResultWrapper
import com.ralroto.ralroto.extensions.failure
import com.ralroto.ralroto.extensions.getDocumentNameById
import com.ralroto.ralroto.extensions.loading
import com.ralroto.ralroto.extensions.success
import com.ralroto.ralroto.main.adapter.items.DividerItem
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import timber.log.Timber

class CardDetailViewModel(
    private val cardsRepository: CardsRepository,
    private val stringsProvider: StringsProvider,
) : ViewModel() {

    /**
     * Holds the running delete coroutine so that a repeated confirmation cancels the earlier
     * request before starting a new one.
     */
    private var apiJob: Job? = null
    /**
     * Null until init runs; every public handler reads the card from here.
     */
    private var card: CardItem? = null

    /**
     * Rows of several different model types, so the element type is Any.
     */
    private val _items = MutableLiveData<List<Any>>()
    val items: LiveData<List<Any>> = _items

    private val _navigateTo = MutableLiveData<Event<NavigationPath>>()
    val navigateTo: LiveData<Event<NavigationPath>> = _navigateTo

    private val _updateState = MutableLiveData<ResultWrapper<Any, Throwable>>()
    val updateState: LiveData<ResultWrapper<Any, Throwable>> = _updateState

    private val _showDeleteConfirmation = MutableLiveData<Event<Unit>>()
    val showDeleteConfirmation: LiveData<Event<Unit>> = _showDeleteConfirmation

    /**
     * Publishes with value rather than postValue, so it has to be called on the main thread.
     */
    fun init(card: CardItem) {
        this.card = card
        _items.value = createItems(card)
    }

    /**
     * Reloads only when the flag is exactly true; null and false leave the rows as they are. If
     * the local lookup returns null, nothing changes. Only the rows are rebuilt; the stored card
     * is not replaced, so later actions still use the card given to init.
     */
    fun updateIfNeed(isNeed: Boolean?) {
        if (isNeed == true) {
            card?.let {
                cardsRepository.getLocalCardById(it.id)?.let { card ->
                    _items.value = createItems(
                        card.mapToItem()
                    )
                }
            }
        }
    }

    /**
     * The id is compared with the companion constants, and any other id is silently ignored.
     * postValue lets this run off the main thread.
     */
    fun onCardActionClick(id: String) {
        card?.let {
            when (id) {
                ACTION_TRANSACTIONS -> {
                    _navigateTo.postValue(
                        Event(
                            NavigationPath.OpenTransactions(
                                it.id,
                                it.cardNumber
                            )
                        )
                    )
                }
                ACTION_EDIT -> {
                    _navigateTo.postValue(
                        Event(
                            NavigationPath.OpenEditCard(it)
                        )
                    )
                }
                // Only asks the view for confirmation; the deletion itself starts in
                // onCardDeleteConfirmed.
                ACTION_DELETE -> {
                    _showDeleteConfirmation.postValue(Event(Unit))
                }
            }
        } ?: Timber.e("card is null")
    }

    /**
     * Runs in viewModelScope, so the request is cancelled when the ViewModel is cleared.
     */
    fun onCardDeleteConfirmed() {
        card?.let {
            apiJob?.cancel()
            apiJob = viewModelScope.launch {
                // Loading is published before the flow is collected, so the view sees it even if
                // the flow fails at once.
                _updateState.loading()
                cardsRepository.deleteCard(it.id)
                    .catch { error ->
                        error.printStackTrace()
                        // Errors thrown upstream in the flow end up here as a failure state; each
                        // value the flow emits becomes a success state.
                        _updateState.failure(error)
                    }
                    .collect { response ->
                        _updateState.success(response)
                    }
            }
        } ?: Timber.e("card is null")
    }

    /**
     * Example for a card with only country and city set: eight header rows, then the country row,
     * a divider keyed INFO9, the city row, a divider INFO11, and then dividers ACTIONS, ACTIONS
     * and ACTIONS14 followed by the action row, sixteen rows in all.
     */
    private fun createItems(card: CardItem): List<Any> {
        val items = mutableListOf<Any>()
        items.add(BottomSheetLineItem())
        items.add(DividerItem(ItemId.NAME.name, SPACE_24_DIVIDER))
        items.add(CardNameItem(card.name, card.iconBank, card.iconPaymentSystem))
        items.add(DividerItem(ItemId.NAME.name, SPACE_16_DIVIDER))
        items.add(CardNumberItem(card.userName, card.cardNumber))
        items.add(DividerItem(ItemId.NUMBER.name, SPACE_16_DIVIDER))
        items.add(DividerItem(ItemId.NUMBER.name, DIVIDER_LINE))
        // Appending the current list size, 7 at this point, gives this divider an id that differs
        // from the two plain NUMBER dividers above. The info dividers use the same suffix, and
        // their ids grow with each row added.
        items.add(DividerItem(ItemId.NUMBER.name + items.size, SPACE_16_DIVIDER))

        // Each optional field adds a label row and a 12 spacing divider only when it is non-null.
        // An empty string still produces a row.
        if (card.country != null) {
            items.add(CardInfoItem(stringsProvider.getString(R.string.country), card.country))
            items.add(DividerItem(ItemId.INFO.name + items.size, SPACE_12_DIVIDER))
        }
        if (card.city != null) {
            items.add(CardInfoItem(stringsProvider.getString(R.string.city), card.city))
            items.add(DividerItem(ItemId.INFO.name + items.size, SPACE_12_DIVIDER))
        }
        if (card.zipCode != null) {
            items.add(CardInfoItem(stringsProvider.getString(R.string.zip_code), card.zipCode))
            items.add(DividerItem(ItemId.INFO.name + items.size, SPACE_12_DIVIDER))
        }
        if (card.address != null) {
            items.add(CardInfoItem(stringsProvider.getString(R.string.address), card.address))
            items.add(DividerItem(ItemId.INFO.name + items.size, SPACE_12_DIVIDER))
        }

        // The stored type is shown under the display name that getDocumentNameById resolves.
        if (card.documentType != null) {
            items.add(
                CardInfoItem(
                    stringsProvider.getString(R.string.document_type),
                    card.documentType.getDocumentNameById(stringsProvider)
                )
            )
            items.add(DividerItem(ItemId.INFO.name + items.size, SPACE_12_DIVIDER))
        }

        if (card.documentNumber != null) {
            items.add(CardInfoItem(stringsProvider.getString(R.string.document_number), card.documentNumber))
            items.add(DividerItem(ItemId.INFO.name + items.size, SPACE_12_DIVIDER))
        }

        items.add(DividerItem(ItemId.ACTIONS.name, SPACE_16_DIVIDER))
        items.add(DividerItem(ItemId.ACTIONS.name, DIVIDER_LINE))
        items.add(DividerItem(ItemId.ACTIONS.name + items.size, SPACE_16_DIVIDER))
        // The buttons appear in the order delete, edit, transactions, and their ids are the ones
        // onCardActionClick matches.
        items.add(
            ActionItem(
                ActionDetailItem(
                    ACTION_DELETE, stringsProvider.getString(R.string.remove), R.drawable.ic_delete
                ),
                ActionDetailItem(
                    ACTION_EDIT,
                    stringsProvider.getString(R.string.edit),
                    R.drawable.ic_compose
                ),
                ActionDetailItem(
                    ACTION_TRANSACTIONS,
                    stringsProvider.getString(R.string.transactions),
                    R.drawable.ic_analytics
                )
            )
        )
        return items
    }

    /**
     * Their names serve as prefixes for divider ids.
     */
    private enum class ItemId {
        NAME,
        NUMBER,
        INFO,
        ACTIONS
    }

    /**
     * Destinations delivered through navigateTo. Opening transactions needs only the id and
     * number, while editing gets the whole card.
     */
    sealed class NavigationPath {
        data class OpenTransactions(val cardId: String, val cardNumber: String) : NavigationPath()
        data class OpenEditCard(val card: CardItem) : NavigationPath()
    }

    companion object {
        private const val ACTION_TRANSACTIONS = "transactions"
        private const val ACTION_EDIT = "edit"
        private const val ACTION_DELETE = "delete"
    }
}
