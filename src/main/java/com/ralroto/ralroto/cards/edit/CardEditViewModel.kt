/*
 * Keeps an editable copy of a locally stored card, turns it into a list of form rows and sends
 * that card to the repository when the user saves. `init` loads the card once and keeps two
 * values: `currentCard`, the loaded baseline, and `editableCard`, which every edit replaces with a
 * new copy. Text edits, country selection and document-type selection all rebuild `editableCard`,
 * and each then posts whether the form is valid. Country and document changes also rebuild the
 * rows, because those rows show values taken from the card. `saveCard` runs one repository call at
 * a time and reports its loading, success or failure through `updateState`.
 */
package com.ralroto.ralroto.cards.edit

import android.text.InputType
import android.view.inputmethod.EditorInfo
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralroto.ralroto.Event
import com.ralroto.ralroto.R
import com.ralroto.ralroto.cards.CardsRepository
import com.ralroto.ralroto.cards.add.AddCardViewModel
import com.ralroto.ralroto.cards.data.Card
import com.ralroto.ralroto.cards.data.CardOwnerInfo
import com.ralroto.ralroto.cards.edit.adapter.items.EditCardNameItem
import com.ralroto.ralroto.cards.edit.adapter.items.EditCardTitleItem
import com.ralroto.ralroto.core.StringsProvider
import com.ralroto.ralroto.core.adapter.DIVIDER_LINE
import com.ralroto.ralroto.core.adapter.SPACE_16_DIVIDER
import com.ralroto.ralroto.core.adapter.SPACE_24_DIVIDER
import com.ralroto.ralroto.core.adapter.items.IconUrlItem
import com.ralroto.ralroto.data.model.ResultWrapper
import com.ralroto.ralroto.extensions.failure
import com.ralroto.ralroto.extensions.getDocumentNameById
import com.ralroto.ralroto.extensions.loading
import com.ralroto.ralroto.extensions.success
import com.ralroto.ralroto.main.adapter.items.DividerItem
import com.ralroto.ralroto.profile.adapter.items.CountryInputItem
import com.ralroto.ralroto.profile.adapter.items.InputItem
import com.ralroto.ralroto.profile.adapter.items.InputPairItem
import com.ralroto.ralroto.profile.adapter.items.SpinnerInputItem
import com.ralroto.ralroto.searchcountry.CountryItem
import com.ralroto.ralroto.searchcountry.toCountry
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import timber.log.Timber

class CardEditViewModel(
    private val cardsRepository: CardsRepository,
    private val strings: StringsProvider
) : ViewModel() {

    /**
     * The enum names are used as the row ids in `createItems`, and `onValueChange` matches
     * incoming ids against the same names, so renaming a constant changes both sides.
     */
    enum class ItemId {
        USER_NAME,
        TITLE,
        CARD_NAME,
        COUNTRY,
        CITY,
        ZIPCODE,
        ADDRESS,
        DOCUMENT_NUMBER,
    }

    /**
     * Read-only views of the private mutable holders below, so only this class can emit values.
     */
    val updateState: LiveData<ResultWrapper<Any, Throwable>> get() = _updateState
    val state: LiveData<List<Any>> get() = _state
    val isFormValid: LiveData<Boolean> get() = _isFormValid
    val showDocumentType: LiveData<Event<String?>> get() = _showDocumentType

    private val _isFormValid = MutableLiveData<Boolean>()
    private val _state = MutableLiveData<List<Any>>()
    private val _updateState = MutableLiveData<ResultWrapper<Any, Throwable>>()
    private val _showDocumentType = MutableLiveData<Event<String?>>()

    /**
     * Set on the first `init` call even when no card is found, so later calls never reload the
     * card and never discard edits in progress.
     */
    private var isInitialized = false

    /**
     * The card as loaded, kept unchanged. Validation compares edits against it and decides from it
     * whether document fields are required.
     */
    private var currentCard: Card? = null
    private var editableCard: Card? = null

    /**
     * Holds the running save, so a new save can cancel the one before it.
     */
    private var apiJob: Job? = null

    fun init(cardId: String) {
        if (isInitialized) return
        isInitialized = true
        // If the id is unknown, both cards stay null and no rows are emitted.
        currentCard = cardsRepository.getLocalCardById(cardId)
        editableCard = currentCard?.copy()
        editableCard?.let { updateItems(it) }
    }

    fun onValueChange(id: String, value: String) {
        val card = editableCard
        if (card != null) {
            editableCard = when (id) {
                // When `cardOwnerInfo` is null, the owner-field branches below keep it null, so
                // those edits are not stored.
                ItemId.CARD_NAME.name -> card.copy(name = value)
                ItemId.CITY.name -> card.copy(cardOwnerInfo = card.cardOwnerInfo?.copy(city = value))
                ItemId.ZIPCODE.name -> card.copy(cardOwnerInfo = card.cardOwnerInfo?.copy(zipCode = value))
                ItemId.ADDRESS.name -> card.copy(cardOwnerInfo = card.cardOwnerInfo?.copy(address = value))
                ItemId.DOCUMENT_NUMBER.name -> card.copy(cardOwnerInfo = card.cardOwnerInfo?.copy(documentNumber = value))
                else -> null
            }
        } else {
            Timber.e("onValueChange editable card is null")
        }

        // Runs after every edit, whichever branch was taken, so the save button state tracks the
        // latest card.
        validateForm(editableCard)
    }

    fun saveCard() {
        val card = editableCard ?: return Timber.e("saveCard editable card is null")

        // Cancelling the earlier job stops a stale save from posting its result after a newer one.
        apiJob?.cancel()
        apiJob = viewModelScope.launch {
            // Loading is set before the flow is collected, so observers see it before any success
            // or failure.
            _updateState.loading()
            cardsRepository.editCard(card)
                .catch {
                    it.printStackTrace()
                    _updateState.failure(it)
                }
                .collect {
                    // Each value the flow emits is reported as a success.
                    _updateState.success(it)
                }
        }
    }

    fun selectCountry(countryItem: CountryItem) {
        // The rows are rebuilt after this because the country row shows the name from the card
        // rather than text the user typed.
        editableCard = editableCard?.copy(cardOwnerInfo = editableCard?.cardOwnerInfo?.copy(country = countryItem.toCountry()))
        editableCard?.let { updateItems(it) }
        validateForm(editableCard)
    }

    private fun validateForm(card: Card?) {
        // Uses `postValue`, which may be called off the main thread. `updateItems` instead sets
        // the value directly and so must run on the main thread.
        _isFormValid.postValue(isFieldsValid(card))
    }

    fun navigateToDocuments() {
        _showDocumentType.postValue(Event(editableCard?.cardOwnerInfo?.documentType))
    }

    /**
     * If the edits return every field to its loaded value, the card equals `currentCard` and the
     * form is invalid, so an unchanged card cannot be saved.
     */
    private fun isFieldsValid(card: Card?): Boolean =
        card != null &&
                card != currentCard &&
                !card.name.isNullOrBlank() &&
                !card.cardOwnerInfo?.city.isNullOrBlank() &&
                !card.cardOwnerInfo?.zipCode.isNullOrBlank() &&
                !card.cardOwnerInfo?.address.isNullOrBlank() &&
                validateDocuments()

    private fun updateItems(card: Card) {
        _state.value = createItems(card)
    }

    /**
     * Rows appear in display order: a header with spacing and dividers, then the title, name,
     * country, city and zip pair, and address. The document rows are added last, and only when
     * needed.
     */
    private fun createItems(card: Card) = mutableListOf<Any>().apply {
        add(DividerItem(ItemId.USER_NAME.name, SPACE_24_DIVIDER))
        add(EditCardNameItem(card.owner, card.number))
        add(DividerItem(ItemId.USER_NAME.name, SPACE_16_DIVIDER))
        add(DividerItem(ItemId.USER_NAME.name, DIVIDER_LINE))
        add(DividerItem(ItemId.TITLE.name, SPACE_16_DIVIDER))

        add(
            EditCardTitleItem(
                strings.getString(R.string.edit_saved_card).toUpperCase(),
                card.bank?.let { IconUrlItem(it.iconLight, it.iconDark) },
                IconUrlItem(card.cardInfo.iconLight, card.cardInfo.iconDark)
            )
        )

        add(
            InputItem(
                id = ItemId.CARD_NAME.name,
                hint = strings.getString(R.string.card_name_hint),
                value = card.name,
                inputType = InputType.TYPE_TEXT_VARIATION_PERSON_NAME
            )
        )
        add(
            CountryInputItem(
                id = ItemId.COUNTRY.name,
                hint = strings.getString(R.string.country_hint),
                value = card.cardOwnerInfo?.country?.name
            )
        )
        add(
            InputPairItem(
                InputItem(
                    id = ItemId.CITY.name,
                    hint = strings.getString(R.string.city_hint),
                    value = card.cardOwnerInfo?.city,
                    inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS,
                    imeOption = EditorInfo.IME_FLAG_FORCE_ASCII
                ),
                InputItem(
                    id = ItemId.ZIPCODE.name,
                    hint = strings.getString(R.string.zip_code_hint),
                    value = card.cardOwnerInfo?.zipCode,
                    inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS,
                    imeOption = EditorInfo.IME_FLAG_FORCE_ASCII
                )
            )
        )
        add(
            InputItem(
                id = ItemId.ADDRESS.name,
                hint = strings.getString(R.string.address_hint),
                value = card.cardOwnerInfo?.address,
                inputType = InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS,
                imeOption = EditorInfo.IME_FLAG_FORCE_ASCII
            )
        )

        // Whether the document rows appear depends on the card being shown, so choosing a document
        // type adds them on the next rebuild.
        if (needDocuments(card)) addDocumentFields(this, card)
    }

    fun selectDocumentType(documentType: AddCardViewModel.DocumentType) {
        // Only the type's id is stored on the card. Its display name is looked up again in
        // `getDocumentType` when the rows are built.
        editableCard =
            editableCard?.copy(cardOwnerInfo = editableCard?.cardOwnerInfo?.copy(documentType = documentType.id))
        editableCard?.let { updateItems(it) }
        validateForm(editableCard)
    }

    /**
     * The requirement comes from `currentCard`, not from the edited card. A card loaded without a
     * document type never needs one, while a card loaded with one must keep a type and a non-empty
     * number. A number of " " passes, because only emptiness is checked.
     */
    private fun validateDocuments(): Boolean = if (currentCard?.let {
            needDocuments(it)
        } == true
    ) {
        editableCard?.cardOwnerInfo?.documentType?.let {
            editableCard?.cardOwnerInfo?.documentNumber?.isNotEmpty()
        } == true
    } else {
        true
    }

    private fun needDocuments(card: Card): Boolean = card.cardOwnerInfo?.documentType != null

    /**
     * The type row uses `AddCardViewModel`'s row id, while the number row uses this class's own
     * `DOCUMENT_NUMBER`, which `onValueChange` stores.
     */
    private fun addDocumentFields(list: MutableList<Any>, card: Card) {
        list.add(
            SpinnerInputItem(
                id = AddCardViewModel.ItemId.DOCUMENT_TYPE.name,
                hint = strings.getString(R.string.document_type_hint),
                value = card.cardOwnerInfo?.let { getDocumentType(it) }?.name,
            )
        )

        list.add(
            InputItem(
                id = ItemId.DOCUMENT_NUMBER.name,
                hint = strings.getString(R.string.document_number_hint),
                value = card.cardOwnerInfo?.documentNumber,
                inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
            )
        )
    }

    // Builds a document type only when both its id and its display name are known
    private fun getDocumentType(info: CardOwnerInfo): AddCardViewModel.DocumentType? =
        listOf(
            info.documentType,
            info.documentType?.getDocumentNameById(strings)
        ).filterNotNull().let {
            // The null check is repeated on the unfiltered pair so that `it` is known to hold
            // exactly two items before `it[0]` and `it[1]` are read. For example, an id whose name
            // lookup returns null leaves one item and gives null.
            if (listOf(
                    info.documentType,
                    info.documentType?.getDocumentNameById(strings)
                ).all { it != null }
            ) AddCardViewModel.DocumentType(it[0], it[1]) else null
        }
}
