/*
 * Backs a screen where the user picks a sender card and a receiver card, enters an amount and
 * accepts terms before moving on to confirmation. All screen content is one flat list of adapter
 * items that updateItems rebuilds from the current cards, amount range, suggested amounts,
 * commission and loading flag. Only the setup methods set the amount range, and one of them must
 * set it before an amount input can appear or the form can validate. Changing the amount fetches a
 * commission when both cards are set, and the result triggers another rebuild. nextButtonEnabled
 * recomputes validateForm whenever the amount, either card or the terms flag changes.
 */
package com.ralroto.ralroto.choosecards

import android.util.Range

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.ralroto.ralroto.Event
import com.ralroto.ralroto.R
import com.ralroto.ralroto.cards.choose_card.SelectedCard
import com.ralroto.ralroto.cards.choose_card.mapToSelectedCard
import com.ralroto.ralroto.choosecards.adapter.items.AmountItem
import com.ralroto.ralroto.choosecards.adapter.items.CardPairItem
import com.ralroto.ralroto.choosecards.adapter.items.CommissionItem
import com.ralroto.ralroto.choosecards.adapter.items.InputAmountItem
import com.ralroto.ralroto.choosecards.adapter.items.LoadingItem
import com.ralroto.ralroto.choosecards.adapter.items.mapToItem
import com.ralroto.ralroto.core.StringsProvider
import com.ralroto.ralroto.core.adapter.SPACE_48_DIVIDER
import com.ralroto.ralroto.core.adapter.items.TitleItem
import com.ralroto.ralroto.main.adapter.items.DividerItem
import com.ralroto.ralroto.rates.RatesRepository
import com.ralroto.ralroto.transactions.TransactionsRepository

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class ChooseCardsViewModel(
    private val suggestionAmountRepository: SuggestionAmountRepository,
    private val commissionRepository: CommissionRepository,
    private val transactionsRepository: TransactionsRepository,
    private val ratesRepository: RatesRepository,
    private val stringsProvider: StringsProvider
) : ViewModel() {

    /**
     * Destinations sent to the view, each wrapped in an Event.
     */
    sealed class NavigationPath {
        data class ChooseSender(val sender: SelectedCard?, val countryCode: String?) : NavigationPath()
        data class ChooseReceiver(val receiver: SelectedCard?) : NavigationPath()
        data class Confirm(val sender: SelectedCard, val receiver: SelectedCard, val amount: Int) : NavigationPath()
    }

    private val _navigateTo = MutableLiveData<Event<NavigationPath>>()
    private val _items = MutableLiveData<List<Any>>()
    private val amount = MutableLiveData(0)
    /**
     * Stays null until setupByTransactionId or setupByRateId sets it. While null, no amount input
     * is shown and validateForm is false.
     */
    private var amountRange: Range<Int>? = null
    private var defaultAmount: Int? = null
    /**
     * Set to false by setupByTransactionId. After that, both card click handlers do nothing, so
     * the cards from the repeated transaction stay fixed.
     */
    private var allowEditCards = true
    private var agreeTerms = MutableLiveData(false)
    private var countryCode: String? = null


    private val senderCard = MutableLiveData<SelectedCard?>()
    private val receiverCard = MutableLiveData<SelectedCard?>()
    private val _commission = MutableLiveData<CommissionItem?>()
    private val _amounts = MutableLiveData<List<AmountItem>>()
    val items: LiveData<List<Any>> = _items
    val navigateTo: LiveData<Event<NavigationPath>> = _navigateTo
    private val _nextButtonEnabled = MediatorLiveData<Boolean>()
    val nextButtonEnabled: LiveData<Boolean> = _nextButtonEnabled


    init {
        // Every source runs the same check. postValue delivers the result on the main thread
        // later, not immediately.
        _nextButtonEnabled.addSource(amount) { _nextButtonEnabled.postValue(validateForm()) }
        _nextButtonEnabled.addSource(senderCard) { _nextButtonEnabled.postValue(validateForm()) }
        _nextButtonEnabled.addSource(receiverCard) { _nextButtonEnabled.postValue(validateForm()) }
        _nextButtonEnabled.addSource(agreeTerms) { _nextButtonEnabled.postValue(validateForm()) }
        // Suggestions land in _amounts without a rebuild, so they appear only the next time
        // updateItems runs.
        loadAmounts()
        updateItems()
    }

    // null while no amount range is known yet
    private val isValidAmount get() = amountRange?.contains(amount.value)

    /**
     * If no transaction matches the id, nothing changes. The range is assigned before
     * onAmountChanged. That call fetches the commission and rebuilds the list when both cards are
     * present, so the amount input and validation already see the new range.
     */
    fun setupByTransactionId(transactionId: String) {
        val transaction = transactionsRepository.getRepeatTransactionDataById(transactionId)
        if (transaction != null) {
            transaction.amount?.let { defaultAmount = it.toInt() }
            senderCard.value = transaction.cardSender?.mapToSelectedCard()
            receiverCard.value = transaction.cardRecipient?.mapToSelectedCard()
            amountRange = transaction.amountRange?.let { Range(it.first, it.second) }
            allowEditCards = false
            defaultAmount?.let {
                onAmountChanged(defaultAmount!!)
            }
        }
    }

    /**
     * An unknown rate id leaves any earlier range in place.
     */
    fun setupByRateId(rateId: Int) {
        val rate = ratesRepository.getLocalRateById(rateId)
        if (rate != null)
            amountRange = Range(rate.minAmount, rate.maxAmount)
    }

    fun setupReceiverCountryCode(countryCode: String) {
        this.countryCode = countryCode
    }

    /**
     * Both cards must be chosen. This gates the amount input, the commission and the form check.
     */
    private val isFilledCards get() = receiverCard.value != null && senderCard.value != null

    /**
     * Compared with true because isValidAmount is null while no range is known. For example, with
     * range 100..5000, an amount of 50 gives false and 300 gives true once cards and terms are
     * set.
     */
    private fun validateForm() = isFilledCards && isValidAmount == true && agreeTerms.value ?: false

    /**
     * The current sender is passed on only when it has no id. A card with an id is sent as null.
     */
    fun onSenderCardClick() {
        if (allowEditCards)
            _navigateTo.postValue(
                Event(
                    NavigationPath.ChooseSender(
                        sender = if (senderCard.value?.id == null) senderCard.value else null,
                        countryCode = countryCode
                    )
                )
            )
    }

    fun setAgreeTerms(agree: Boolean) {
        agreeTerms.value = agree
    }

    /**
     * Follows the same rule as the sender: only a card without an id is handed to the receiver
     * screen.
     */
    fun onReceiverCardClick() {
        if (allowEditCards)
            _navigateTo.postValue(
                Event(
                    NavigationPath.ChooseReceiver(
                        receiver = if (receiverCard.value?.id == null) receiverCard.value else null
                    )
                )
            )
    }

    /**
     * This rebuilds the list but does not fetch a commission. The commission waits for the next
     * amount change.
     */
    fun selectSenderCard(card: SelectedCard) {
        senderCard.value = card
        updateItems()
    }

    fun selectReceiverCard(card: SelectedCard) {
        receiverCard.value = card
        updateItems()
    }

    fun onAmountChanged(amount: Int) {
        this.amount.value = amount
        loadCommission()
    }

    /**
     * Both cards must be non-null, so filterNotNull leaves exactly two elements to destructure.
     */
    private fun loadCommission() {
        val listCards = listOf(senderCard.value, receiverCard.value)
        if (listCards.all { it != null }) {
            val (senderCard, receiverCard) = listCards.filterNotNull()
            this.amount.value?.let { amount -> fetchCommission(senderCard, receiverCard, amount) }
        }
    }

    /**
     * A null amount is sent as 0.
     */
    fun onConfirmClick() {
        val listCards = listOf(senderCard.value, receiverCard.value)
        if (listCards.all { it != null }) {
            val (senderCard, receiverCard) = listCards.filterNotNull()
            _navigateTo.postValue(
                Event(
                    NavigationPath.Confirm(
                        senderCard,
                        receiverCard,
                        amount.value ?: 0
                    )
                )
            )
        }
    }

    /**
     * True from the start of a commission request until it emits or fails. While true,
     * addCommission shows a LoadingItem instead of the commission.
     */
    private var isCommissionLoading = false
    /**
     * Holds only the latest commission request, so a reply for an older amount is dropped.
     */
    private var commissionJob: Job? = null
    /**
     * Items are added in screen order: title block, card pair, amount input, then commission.
     */
    internal fun updateItems() {
        _items.value = mutableListOf<Any>().apply {
            addTitle()
            addCards()
            addAmountInput()
            addCommission()
        }
    }

    private fun MutableList<Any>.addTitle() {
        add(DividerItem("", SPACE_48_DIVIDER))
        add(TitleItem(title = stringsProvider.getString(R.string.choose_cards_title)))
        add(DividerItem("", SPACE_48_DIVIDER))
    }

    private fun MutableList<Any>.addCards() {
        add(
            CardPairItem(
                sender = senderCard.value,
                receiver = receiverCard.value
            )
        )
    }

    /**
     * _amounts may still be null here if the suggested amounts have not arrived yet.
     */
    private fun MutableList<Any>.addAmountInput() {
        if (isFilledCards && amountRange != null) {
            add(
                InputAmountItem(
                    amounts = _amounts.value,
                    amountRange = amountRange!!,
                    defaultAmount = defaultAmount
                )
            )
        }
    }

    private fun MutableList<Any>.addCommission() {
        // The commission area appears only when the amount is inside the range and both cards are
        // set. After a failed request _commission is null, so nothing is added.
        if (amount.value != null && isValidAmount == true && isFilledCards) {
            if (isCommissionLoading) {
                addLoading()
            } else {
                _commission.value?.let { add(it) }
            }
        }
    }

    private fun MutableList<Any>.addLoading() {
        add(LoadingItem())
    }

    private fun fetchCommission(
        senderCard: SelectedCard,
        receiverCard: SelectedCard,
        amount: Int
    ) {
        // The loading flag is set and the list rebuilt before launching, so the LoadingItem shows
        // at once.
        isCommissionLoading = true
        updateItems()
        // Cancelling the previous job means an older amount's result cannot overwrite a newer one.
        commissionJob?.cancel()
        commissionJob = viewModelScope.launch {
            // A card id that does not parse as an Int is sent as null.
            commissionRepository.getCommission(
                senderPan = senderCard.number,
                receiverPan = receiverCard.number,
                senderCardId = senderCard.id?.toIntOrNull(),
                receiverCardId = receiverCard.id?.toIntOrNull(),
                amount
            )
                .catch {
                    // On failure the old commission is cleared, so the previous value is not left
                    // on screen.
                    isCommissionLoading = false
                    _commission.value = null
                    updateItems()
                }
                .collect { commission ->
                    isCommissionLoading = false
                    // Each emission replaces the commission and rebuilds the list.
                    _commission.value = commission.mapToItem()
                    updateItems()
                }
        }
    }

    /**
     * Runs once from init. Every emission replaces the whole list of suggestions.
     */
    private fun loadAmounts() {
        viewModelScope.launch {
            suggestionAmountRepository.getAmounts().collect {
                _amounts.value = it.map { it.mapToItem() }
            }
        }
    }

}
