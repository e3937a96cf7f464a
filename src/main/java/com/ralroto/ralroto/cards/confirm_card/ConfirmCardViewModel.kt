/*
 * Holds the state for confirming a stored card by entering its CVV. init loads the card once from
 * the repository's local store and publishes the list items. Each change in the CVV input goes
 * through onMaskValueChange, which updates form validity and keeps the value. confirmCard reads
 * the card again, maps it to a SelectedCard with the CVV as cvc, and emits it as an Event. init
 * must run before confirmCard, because without cardId confirmation does nothing.
 */
package com.ralroto.ralroto.cards.confirm_card

import android.text.InputType

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.ralroto.ralroto.Event
import com.ralroto.ralroto.R
import com.ralroto.ralroto.cards.CardsRepository
import com.ralroto.ralroto.cards.choose_card.SelectedCard
import com.ralroto.ralroto.cards.choose_card.mapToSelectedCard
import com.ralroto.ralroto.cards.data.Card
import com.ralroto.ralroto.cards.detail.adapter.items.CardNameItem
import com.ralroto.ralroto.cards.detail.adapter.items.CardNumberItem
import com.ralroto.ralroto.core.StringsProvider
import com.ralroto.ralroto.core.adapter.SPACE_20_DIVIDER
import com.ralroto.ralroto.core.adapter.items.IconUrlItem
import com.ralroto.ralroto.main.adapter.items.DividerItem
import com.ralroto.ralroto.profile.adapter.items.InputMaskedItem
import com.ralroto.ralroto.profile.adapter.items.InputMaskedValue

class ConfirmCardViewModel(
    private val cardsRepository: CardsRepository,
    private val strings: StringsProvider,
) : ViewModel() {

    /**
     * Names of these values become item ids: NAME for the divider and CVV for the masked input.
     */
    private enum class ItemId {
        NAME, USERNAME, CVV
    }

    private val _navigateTo = MutableLiveData<Event<SelectedCard>>()

    private val _isFormValid = MutableLiveData<Boolean>()

    private val _items = MutableLiveData<List<Any>>()
    val items: LiveData<List<Any>> = _items

    val isFormValid: LiveData<Boolean> = _isFormValid
    val navigateTo: LiveData<Event<SelectedCard>> = _navigateTo

    /**
     * Guards init so the card id and items are set only on the first call.
     */
    private var isInitialized: Boolean = false

    private var cardId: String? = null
    /**
     * Keeps the latest input value even when the mask is not filled; validity is tracked
     * separately in _isFormValid.
     */
    private var cvv: String? = null

    fun init(id: String) {
        if (isInitialized) return

        isInitialized = true
        cardId = id
        // If no local card has this id, no items are published, but the view model still counts as
        // initialized.
        cardsRepository.getLocalCardById(id)?.let(::updateItems)
    }

    fun onMaskValueChange(maskedValue: InputMaskedValue) {
        // Validity comes only from maskFilled, so the save button follows the mask rather than
        // whether cvv is non-null.
        _isFormValid.value = maskedValue.maskFilled
        cvv = maskedValue.value
    }

    /**
     * The card is read again instead of reused from init, so the result matches the local store at
     * confirm time, and a missing card emits nothing. The result is wrapped in an Event so the
     * fragment handles each confirmation once.
     */
    fun confirmCard() {
        // Proceeds only when both the card id and the CVV are set
        arrayOf(cardId, cvv).takeIf { it.all { it != null } }?.filterNotNull()?.let { (cardId, cvv) ->
            cardsRepository.getLocalCardById(cardId)?.let { _navigateTo.value = Event(it.mapToSelectedCard().copy(cvc = cvv)) }
        }
    }

    private fun updateItems(card: Card) {
        _items.value = createItems(card)
    }

    /**
     * The order is name, 20-space divider, number, then CVV input; the fragment's adapter has one
     * delegate for each of these item types.
     */
    private fun createItems(card: Card): List<Any> {
        return mutableListOf<Any>().apply {
            add(
                CardNameItem(
                    name = card.name.orEmpty(),
                    iconBank = card.bank?.let { IconUrlItem(light = it.iconLight, dark = it.iconDark) },
                    iconPaymentSystem = IconUrlItem(
                        light = card.cardInfo.iconLight,
                        dark = card.cardInfo.iconDark
                    )
                )
            )
            add(DividerItem(ItemId.NAME.name, SPACE_20_DIVIDER))
            add(
                CardNumberItem(
                    userName = card.owner,
                    number = card.number,
                )
            )
            // A numeric input with the password variation, so typed digits are hidden; the mask is
            // "[000]".
            add(
                InputMaskedItem(
                    ItemId.CVV.name,
                    "[000]",
                    strings.getString(R.string.card_cvv_hint),
                    "***",
                    null,
                    null,
                    InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD,
                )
            )
        }
    }

}
