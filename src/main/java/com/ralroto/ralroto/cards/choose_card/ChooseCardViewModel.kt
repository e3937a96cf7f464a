/*
 * Drives a card-picking list. init records the sender or receiver role, shows the fixed header
 * rows at once, and then loads that role's cards from CardsRepository to rebuild the list. As each
 * card is turned into a row, it is also stored in savedCards, and the click handlers look ids up
 * there. Loading and deleting share the single apiJob slot, so starting either one cancels
 * whichever is still running. Navigation requests and errors go out as one-shot Event values.
 */
package com.ralroto.ralroto.cards.choose_card

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralroto.ralroto.Event
import com.ralroto.ralroto.R
import com.ralroto.ralroto.cards.CardsRepository
import com.ralroto.ralroto.cards.choose_card.adapter.items.ChooseCardItem
import com.ralroto.ralroto.cards.choose_card.adapter.items.SubtitleItem
import com.ralroto.ralroto.cards.choose_card.adapter.items.TitleDialogItem
import com.ralroto.ralroto.cards.data.Card
import com.ralroto.ralroto.cards.data.CardKind
import com.ralroto.ralroto.core.StringsProvider
import com.ralroto.ralroto.core.adapter.DIVIDER_LINE
import com.ralroto.ralroto.core.adapter.SPACE_12_DIVIDER
import com.ralroto.ralroto.core.adapter.SPACE_24_DIVIDER
import com.ralroto.ralroto.core.adapter.items.IconUrlItem
import com.ralroto.ralroto.data.error.DmException
import com.ralroto.ralroto.data.error.toDmException
import com.ralroto.ralroto.extensions.getFilteredCardNumber
import com.ralroto.ralroto.main.adapter.items.AddNewCardItem
import com.ralroto.ralroto.main.adapter.items.DividerItem
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import timber.log.Timber

class ChooseCardViewModel(
    private val cardsRepository: CardsRepository,
    private val strings: StringsProvider,
) : ViewModel() {

    /**
     * Each name becomes the id of a fixed divider row, so these ids stay separate from the card
     * ids used by the card dividers.
     */
    private enum class ItemId {
        TITLE,
        ADD,
        SUBTITLE
    }

    private val _navigateTo = MutableLiveData<Event<NavigationPath>>()
    private val _items = MutableLiveData<List<Any>>()
    private val _navigateToSelectedCard = MutableLiveData<Event<SelectedCard>>()
    private val _error = MutableLiveData<Event<DmException>>()

    val items: LiveData<List<Any>> = _items
    /**
     * Keyed by card id and filled only in addCards, so a card can be clicked only after a load has
     * listed it; a repeated id replaces the earlier entry.
     */
    private val savedCards: MutableMap<String, Card> = mutableMapOf()
    val navigateTo: LiveData<Event<NavigationPath>> = _navigateTo
    val navigateToSelectedCard: LiveData<Event<SelectedCard>> = _navigateToSelectedCard
    val error: LiveData<Event<DmException>> = _error

    /**
     * Set by init. It picks the title string, the CardKind to load and whether clicking a saved
     * card goes through confirmation first.
     */
    var isSender = false
    private var receiverCountryCode: String? = null
    /**
     * Holds either a load or a delete, so a new request cancels the one in flight.
     */
    private var apiJob: Job? = null

    /**
     * Call this first. Both fields must be set before updateItems runs, because the title and the
     * card kind read them. The header rows show before any network reply.
     */
    fun init(isSender: Boolean, receiverCountryCode: String?) {
        this.isSender = isSender
        this.receiverCountryCode = receiverCountryCode
        updateItems()
        loadCards()
    }

    fun onAddCardClick() {
        _navigateTo.postValue(Event(NavigationPath.OpenAddCard(receiverCountryCode)))
    }

    /**
     * An id not in savedCards is only logged and posts no navigation. A saved sender card is
     * confirmed by its CVV first.
     */
    fun onCardClick(id: String) {
        // An unknown id fails containsKey, falls through and reaches the logging path below.
        if (isSender && savedCards.containsKey(id)) return _navigateTo.postValue(Event(NavigationPath.OpenConfirmCard(id)))
        savedCards[id]?.mapToSelectedCard()?.let {
            _navigateToSelectedCard.postValue(Event(it))
        } ?: Timber.e("can not find card")
    }

    fun onDeleteClick(id: String) {
        deleteCard(id)
    }

    private fun deleteCard(id: String) {
        apiJob?.cancel()
        apiJob = viewModelScope.launch {
            cardsRepository.deleteCard(id)
                .catch {
                    it.printStackTrace()
                    // On failure no reload runs, so the list keeps its last value.
                    _error.postValue(Event(it.toDmException()))
                }
                .collect {
                    // Reload the list once the card is removed
                    loadCards()
                }
        }
    }

    private fun updateItems(cards: List<Card>? = null) {
        // This assigns the value directly rather than posting it, so it must run on the main
        // thread, as viewModelScope's coroutines and init do.
        _items.value = createItems(cards)
    }

    /**
     * The rows are title, 24 spacer, add, 24 spacer, and then the saved section. With null or no
     * cards that is 4 rows; with 2 cards it is 4 + 2 + 2×2 = 10 rows.
     */
    private fun createItems(cards: List<Card>? = null): List<Any> {
        val list = mutableListOf<Any>()
        list.add(TitleDialogItem(strings.getString(if (isSender) R.string.senders_card else R.string.receivers_card)))
        list.add(DividerItem(ItemId.TITLE.name, SPACE_24_DIVIDER))
        list.add(AddNewCardItem(ItemId.ADD.name))
        list.add(DividerItem(ItemId.ADD.name, SPACE_24_DIVIDER))
        addCards(list, cards)
        return list
    }

    private fun addCards(list: MutableList<Any>, cards: List<Card>?) {
        // Null and empty lists both leave out the "saved cards" subtitle and its spacer.
        if (cards != null && cards.isNotEmpty()) {
            list.add(SubtitleItem(strings.getString(R.string.saved_cards)))
            list.add(DividerItem(ItemId.SUBTITLE.name, SPACE_12_DIVIDER))
            cards.forEach {
                savedCards[it.id] = it
                list.add(
                    ChooseCardItem(
                        it.id,
                        it.name.orEmpty(),
                        it.number.getFilteredCardNumber(),
                        IconUrlItem(
                            it.cardInfo.iconLight,
                            it.cardInfo.iconDark
                        )
                    )
                )
                // The line divider reuses the card's id as its own id.
                list.add(DividerItem(it.id, DIVIDER_LINE))
            }
        }
    }

    private fun loadCards() {
        apiJob?.cancel()
        apiJob = viewModelScope.launch {
            // The kind follows isSender: sender cards for the sender, recipient cards otherwise.
            cardsRepository.getCards(if (isSender) CardKind.sender else CardKind.recipient)
                .catch {
                    it.printStackTrace()
                    _error.postValue(Event(it.toDmException()))
                }
                .collect {
                    updateItems(it)
                }
        }
    }

    /**
     * Destinations posted through navigateTo. A chosen receiver card goes out separately through
     * navigateToSelectedCard.
     */
    sealed class NavigationPath {
        data class OpenAddCard(val receiverCountryCode: String?) : NavigationPath()
        data class OpenConfirmCard(val id: String) : NavigationPath()
    }
}
