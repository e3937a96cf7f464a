package com.ralroto.ralroto.cards.add

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.ralroto.ralroto.Event
import com.ralroto.ralroto.R
import com.ralroto.ralroto.cards.CardsRepository
import com.ralroto.ralroto.cards.choose_card.SelectedCard
import com.ralroto.ralroto.cards.choose_card.toRecipientNewCard
import com.ralroto.ralroto.cards.choose_card.toReceiverCard
import com.ralroto.ralroto.cards.choose_card.toSenderCard
import com.ralroto.ralroto.cards.choose_card.toSenderNewCard
import com.ralroto.ralroto.core.StringsProvider
import com.ralroto.ralroto.data.error.toDmException
import com.ralroto.ralroto.extensions.expireCardDate
import com.ralroto.ralroto.extensions.getBin
import com.ralroto.ralroto.extensions.isValidCardNumber
import com.ralroto.ralroto.profile.ProfileRepository
import com.ralroto.ralroto.profile.adapter.items.InputMaskedValue
import com.ralroto.ralroto.searchcountry.Country

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch

/**
 * AddCardViewModel holds also all the business logic, related to the screen behavior
 */
class AddCardViewModel(private val cardsRepository: CardsRepository, private val profileRepository: ProfileRepository, private val strings: StringsProvider) : ViewModel() {

    /**
     * @constant BIN_INFO_LENGTH - is a constant that holds the number of the minimal count of digits, which better describes the structure of bank card
     * @constant BIN_SEARCH_DEBOUNCE - is a constant that defines a difference between the time of needed to search card info by bin
     */
    companion object {
        /**
         * A card number of at least this many characters triggers a bank-info lookup; shorter
         * input clears the bank info.
         */
        private const val BIN_INFO_LENGTH = 6
        /**
         * Milliseconds to wait after the last keystroke before a lookup, so fast typing sends one
         * request instead of one per digit.
         */
        private const val BIN_SEARCH_DEBOUNCE = 300L
    }

    /** These Options represent the unique input item ids of the List being displayed in the add card screen(logic related to the input item .id property) */
    enum class ItemId {
        /**
         * The enum names double as the string ids of the input items and the mask-field keys, so
         * renaming a constant changes which input it matches.
         */
        NUMBER, CVV, DATE, USER_NAME, COUNTRY, CITY, ZIPCODE, ADDRESS, NAME, DOCUMENT_TYPE, DOCUMENT_NUMBER
    }

    /** This class is a structure of ther card details, which should use in the AddCard Screen to pick and create a new card*/
    data class SendersCard(
        val cardNumber: String? = null,
        val expireDate: String? = null,
        val cvv: String? = null,
        val owner: String? = null,
        val country: Country? = null,
        val city: String? = null,
        val zipCode: String? = null,
        val address: String? = null,
        val documentType: DocumentType? = null,
        val documentNumber: String? = null,
        val name: String? = null,
        val binInfo: BinInfo? = null
    )

    data class ReceiversCard(
        val cardNumber: String? = null,
        val owner: String? = null,
        val name: String? = null,
        val binInfo: BinInfo? = null
    )

    /**This class describes the document type, that we need to choose in the Choose Document Type Screen*/
    data class DocumentType(
        val id: String,
        val name: String
    )

    /**NavigationPath describes possible navigation options, that this viewmodel can trigger with live events */
    sealed class NavigationPath {
        /** When needs to navigate to Country Screen */
        object Country : NavigationPath()

        /** opens the documents Screen */
        data class Documents(val documentId: String?) : NavigationPath()
    }

    /** This Job used to track the process of the api call and cancel the response for obsoleted request*/
    private var apiProfileJob: Job? = null
    /**
     * Holds only the latest sanction check, so a repeated save press drops the earlier, still
     * running request.
     */
    private var apiSanctionJob: Job? = null
    /**
     * Makes init run once, so calling it again (for example after the view is recreated) keeps the
     * values typed so far.
     */
    private var isInitialized = false
    private var isSender = false

    /** This value used to compose the display items list (get required documents to display for the sender)*/
    private var receiverCountryCode: String? = null

    /** USE this flow to emit the input values to provide the search request repository api */
    private val binQuery = MutableStateFlow("")

    /** This value used to make visible the continue button and enable press for it*/
    private val _isFormValid = MutableLiveData<Boolean>()

    /** it holds the list of items, which displays on the screen*/
    private val _items = MutableLiveData<List<Any>>()

    /** It holds the navigation paths data, which is possible to do in this screen*/
    private val _navigateTo = MutableLiveData<Event<NavigationPath>>()

    /** This live event is a container for the selected card details which can be passed to the previous screen to create new transaction infos**/
    private val _navigateSelectedCard = MutableLiveData<Event<SelectedCard>>()

    /** this value contains the description of the error that occurs during the operations of this screen */
    private val _error = MutableLiveData<Event<String>>()

    /** This class instance hold the values of sender input (on his side), this values used to create a final new card*/
    private var sendersCard: SendersCard = SendersCard()

    /** This class instance hold the values of recipient input (on his side), this values used to create a final new card*/
    private var receiversCard: ReceiversCard = ReceiversCard()

    /**This is the container for items, which you can display on the screen */
    val items: LiveData<List<Any>> = _items

    /** Observe this value to determine when the button is visible on the screen */
    val isFormValid: LiveData<Boolean> = _isFormValid

    /** Observe this value to get notified about the new card object, which is you filled with all required details */
    val navigateSelectedCard: LiveData<Event<SelectedCard>> = _navigateSelectedCard

    /** Observe this value, whenever you need to move to another screen */
    val navigateTo: LiveData<Event<NavigationPath>> = _navigateTo

    /**Observe this object to handle the error occurrences on the scree, which provide related to him operations */
    val error: LiveData<Event<String>> = _error

    /** This Structure holds the Inputmasked values for some of the sender input fields */
    private val senderMaskFields: MutableMap<String, InputMaskedValue> = mutableMapOf(
        ItemId.NUMBER.name to InputMaskedValue(ItemId.NUMBER.name, null, false),
        ItemId.DATE.name to InputMaskedValue(ItemId.DATE.name, null, false),
        ItemId.CVV.name to InputMaskedValue(ItemId.CVV.name, null, false)
    )

    private val addCardVMFactory = AddCardVMFactory(strings)

    fun init(isSender: Boolean, card: SelectedCard? = null, receiverCountryCode: String?) {
        if (!isInitialized) {
            isInitialized = true
            this.isSender = isSender
            this.receiverCountryCode = receiverCountryCode
            // With a card passed in, its values are used as is; only a new sender card is filled
            // from the profile.
            if (isSender) {
                card?.let {
                    sendersCard = it.toSenderCard()
                } ?: run {
                    // The profile loads asynchronously; the items below are built right away and
                    // rebuilt when the profile arrives.
                    loadProfile()
                }
                updateSendersItems(sendersCard = sendersCard)
            } else {
                card?.let {
                    receiversCard = it.toReceiverCard()
                }
                updateReceiverItems(recieverCard = receiversCard)
            }
            setBinStateFlow()
        }
    }

    /**
     * This method handles the stream operations, which trigger the search of the bank details by the bin of the entered card number.
     * The input is debounced, so the api isn't called on every emitted value.
     */
    private fun setBinStateFlow() {
        viewModelScope.launch {
            // transformLatest cancels a lookup still running when a newer number arrives, so a
            // slow answer for an old number never overwrites a newer one.
            binQuery.debounce(BIN_SEARCH_DEBOUNCE).distinctUntilChanged().transformLatest { bin ->
                if (bin.length >= BIN_INFO_LENGTH) {
                    // The catch sits on the inner lookup flow, so a failed request emits null
                    // instead of ending the outer flow and stopping all later lookups.
                    emitAll(cardsRepository.getBinInfo(bin.getBin()).catch {
                        emit(null)
                    })
                } else {
                    emit(null)
                }
            }.distinctUntilChanged().flowOn(Dispatchers.Main).collect {
                if (isSender) {
                    sendersCard = sendersCard.copy(binInfo = it)
                    updateSendersItems(it, sendersCard)
                    validateSendersForm()
                } else {
                    receiversCard = receiversCard.copy(binInfo = it)
                    updateReceiverItems(it, receiversCard)
                    validateRecieversForm()
                }
            }
        }
    }

    fun onCardValueChange(maskedValue: InputMaskedValue) {
        // A null value becomes the empty string, which is shorter than the lookup length and
        // therefore clears the bank info.
        binQuery.value = maskedValue.value ?: ""
        if (isSender) {
            // Validation reads the mask state from senderMaskFields, not from sendersCard, so both
            // must be updated here.
            senderMaskFields[ItemId.NUMBER.name] = maskedValue
            sendersCard = sendersCard.copy(cardNumber = maskedValue.value)
            validateSendersForm()
        } else {
            receiversCard = receiversCard.copy(cardNumber = maskedValue.value)
            validateRecieversForm()
        }
    }

    fun onMaskValueChange(maskedValue: InputMaskedValue) {
        if (isSender) {
            sendersCard = when (maskedValue.id) {
                ItemId.DATE.name -> {
                    senderMaskFields[ItemId.DATE.name] = maskedValue
                    sendersCard.copy(expireDate = maskedValue.value)
                }
                ItemId.CVV.name -> {
                    senderMaskFields[ItemId.CVV.name] = maskedValue
                    sendersCard.copy(cvv = maskedValue.value)
                }
                else -> sendersCard
            }
            validateSendersForm()
        } else {
            // Only the card number is taken from the receiver's masked inputs; any other masked id
            // is ignored.
            if (maskedValue.id == ItemId.NUMBER.name)
                receiversCard = receiversCard.copy(cardNumber = maskedValue.value)
            validateRecieversForm()
        }
    }

    /**
     * This method applies the changed value to the sender's or receiver's card details and validates the form*/
    fun onValueChange(id: String, value: String) {
        if (isSender) {
            sendersCard = when (id) {
                ItemId.USER_NAME.name -> sendersCard.copy(owner = value)
                ItemId.CITY.name -> sendersCard.copy(city = value)
                ItemId.ZIPCODE.name -> sendersCard.copy(zipCode = value)
                ItemId.ADDRESS.name -> sendersCard.copy(address = value)
                ItemId.NAME.name -> sendersCard.copy(name = value)
                ItemId.DOCUMENT_NUMBER.name -> sendersCard.copy(documentNumber = value)
                else -> sendersCard
            }
            validateSendersForm()
        } else {
            receiversCard = when (id) {
                ItemId.NUMBER.name -> receiversCard.copy(cardNumber = value)
                ItemId.USER_NAME.name -> receiversCard.copy(owner = value)
                ItemId.NAME.name -> receiversCard.copy(name = value)
                else -> receiversCard
            }
            validateRecieversForm()
        }
    }

    /**This method acts as a callback and used when sender choose the country*/
    fun selectCountry(country: Country) {
        sendersCard = sendersCard.copy(country = country)
        updateSendersItems(sendersCard = sendersCard)
        validateSendersForm()
    }

    /**
     * This method acts as a callback and used when sender choose the type of document he wants to use to create a new card*/
    fun selectDocumentType(documentType: DocumentType) {
        sendersCard = sendersCard.copy(documentType = documentType)
        updateSendersItems(sendersCard = sendersCard)
        validateSendersForm()
    }

    /**
     * Posts whether the sender's form is valid*/
    private fun validateSendersForm() {
        // postValue can be called from any thread, but values posted in quick succession may be
        // merged so only the last one is delivered.
        _isFormValid.postValue(sendersCard.isFieldsValid())
    }

    /**
     * Checks that the masked fields, the required sender fields, the card info and the documents are filled*/
    private fun SendersCard.isFieldsValid(): Boolean = validateMaskedFields() && country != null && binInfo?.card != null
            && !owner.isNullOrEmpty() && !city.isNullOrEmpty() && !zipCode.isNullOrEmpty() && !address.isNullOrEmpty() && validateDocuments()

    /**This method checks the availability of the documents related fields on the screen
     * and make sure the card data, which we need to validate before creating the new card
     * has all fields filled and fit requirements
     *
     */
    private fun SendersCard.validateDocuments(): Boolean {
        // Without a receiver country code, document fields are never required.
        receiverCountryCode?.let {
            if (with(AddCardVMFactory) { it.needDocuments() }) {
                if (documentType == null) return false
                if (documentNumber.isNullOrEmpty()) return false
            }
        }
        return true
    }

    /** This method validates the masked fields such as card number cvv2 expire date */
    private fun validateMaskedFields(): Boolean {
        // All three mask fields start unfilled, so the sender form stays invalid until the number,
        // date and CVV have each reported a complete value, even for a preloaded card.
        senderMaskFields.values.forEach {
            if (!it.maskFilled) return false
            if (it.id == ItemId.DATE.name) {
                // A missing date or a true result from expireCardDate makes the form invalid.
                if (it.value?.expireCardDate() ?: true) return false
            }
            if (it.id == ItemId.NUMBER.name) {
                // A missing number fails here just like one that isCardNumberValid rejects.
                if (it.value?.isValidCardNumber() != true) return false
            }
        }
        return true
    }

    /**
     * Posts whether the receiver's form is valid*/
    private fun validateRecieversForm() {
        _isFormValid.postValue(receiversCard.isFieldsValid())
    }

    /**
     * Checks that the receiver's card number, its card info and owner are filled */
    private fun ReceiversCard.isFieldsValid(): Boolean {
        return !cardNumber.isNullOrEmpty() && binInfo?.card != null && !owner.isNullOrEmpty()
    }

    /** This method invokes when user press the save card button, it can be either the receiver or sender user */
    fun saveCard() {
        checkSanction()
    }

    /**
     * This is a method, which triggers the channel with event action to move on the next screen
     * in this case it is the Country Screen*/
    fun navigateToCountrySearch() {
        _navigateTo.postValue(Event(NavigationPath.Country))
    }

    /**
     * This is a method, which triggers the channel with event action to move on the next screen
     * in this case it is the Choose Document Screen*/
    fun navigateToDocuments() {
        _navigateTo.postValue(Event(NavigationPath.Documents(sendersCard.documentType?.id)))
    }

    /** Checks the card owner for sanctions before the new card is passed on */
    private fun checkSanction() {
        val name = if (isSender) {
            sendersCard.owner
        } else {
            receiversCard.owner
        }

        val countryCode = if (isSender) {
            // Stays null while bank info has not loaded or the lookup failed, and is then sent to
            // the check as null.
            sendersCard.binInfo?.card?.country?.code
        } else {
            receiversCard.binInfo?.card?.country?.code
        }
        // With no owner entered, no check is made and saving does nothing, with no error shown.
        name?.let {
            apiSanctionJob?.cancel()
            apiSanctionJob = viewModelScope.launch {
                cardsRepository.checkSanction(it, countryCode).catch {
                    // A failed check does not move on; it shows why it failed.
                    it.printStackTrace()
                    _error.postValue(Event(it.toDmException().getLocalizedMessage(strings).orEmpty()))
                }.collect {
                    // The card is passed on only after a check that reports no sanctions.
                    if (!it.sanctions) {
                        setSelectedCard()
                    } else {
                        _error.postValue(Event(strings.getString(R.string.sanction_check_error_message)))
                    }
                }
            }
        }
    }

    private fun setSelectedCard() {
        val card = if (isSender) {
            sendersCard.toSenderNewCard()
        } else {
            receiversCard.toRecipientNewCard()
        }
        _navigateSelectedCard.postValue(Event(card))
    }

    /** Fills the sender's address fields from the profile, keeping an already chosen country */
    private fun loadProfile() {
        apiProfileJob?.cancel()
        apiProfileJob = viewModelScope.launch {
            profileRepository.getProfile().catch { it.printStackTrace() }.collect {
                // An already chosen country is kept, but city, zip code and address are always
                // replaced with the profile values.
                sendersCard = sendersCard.copy(
                    country = sendersCard.country ?: it.country,
                    city = it.city,
                    zipCode = it.zipCode,
                    address = it.address
                )
                updateSendersItems(sendersCard = sendersCard)
            }
        }
    }

    private fun updateSendersItems(binInfo: BinInfo? = null, sendersCard: SendersCard? = null) {
        // Setting value directly requires the main thread; callers here run in viewModelScope or
        // in UI callbacks.
        _items.value = addCardVMFactory.createSenderItems(binInfo, sendersCard, receiverCountryCode)
    }

    private fun updateReceiverItems(binInfo: BinInfo? = null, recieverCard: ReceiversCard? = null) {
        _items.value = addCardVMFactory.createReceiverItems(binInfo, recieverCard)
    }
}
