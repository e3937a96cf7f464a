/*
 * Holds an editable copy of a transaction so the user can rename it and pick an icon, then saves
 * it as a favorite through the repository. setTransactionInfo seeds a baseline and a working copy.
 * Name edits and icons arriving on the repository's icon channel change only the working copy and
 * repost form validity, which compares the copy against the baseline. editTransactionClicked sends
 * the copy, reports loading, failure or success through state, and passes the saved copy, now
 * carrying its favId, back to the repository.
 */
package com.ralroto.ralroto.transactions.edit

import android.os.Parcel
import android.os.Parcelable

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.ralroto.ralroto.Event
import com.ralroto.ralroto.data.model.ResultWrapper
import com.ralroto.ralroto.extensions.failure
import com.ralroto.ralroto.extensions.loading
import com.ralroto.ralroto.extensions.success
import com.ralroto.ralroto.transactions.TransactionsRepository
import com.ralroto.ralroto.transactions.choose_icon.ChooseTransactionIconViewModel

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import timber.log.Timber

class EditFavoriteTransactionsViewModel constructor(
    private val transactionsRepository: TransactionsRepository
) : ViewModel() {

    /**
     * Baseline used by isFieldsValid to detect changes; both this and editableTransaction stay
     * null until setTransactionInfo runs, and until then edits and saves do nothing.
     */
    private var currentTransaction: EditTransaction? = null
    private var editableTransaction: EditTransaction? = null

    /**
     * Cancelled before each new save, so only the latest click's request can update state.
     */
    private var apiJob: Job? = null

    private val _navigateToIcon = MutableLiveData<Event<String?>>()
    private val _isFormValid = MutableLiveData<Boolean?>()
    private val _icon = MutableLiveData<String>()

    private val _state = MutableLiveData<ResultWrapper<Any, Throwable>>()

    val navigateToIcon: LiveData<Event<String?>> = _navigateToIcon
    val isFormValid: LiveData<Boolean?> = _isFormValid
    val state: LiveData<ResultWrapper<Any, Throwable>> = _state
    val icon: LiveData<String> = _icon

    var isFavoriteTransaction: Boolean = false

    init {
        observeUpdateIcon()
    }

    fun setTransactionInfo(
        id: String,
        name: String?,
        icon: String?
    ) {
        // Only the first call takes effect, so later calls cannot overwrite edits already made.
        if (currentTransaction == null) {
            // A transaction that already has an icon is treated as a favorite one
            isFavoriteTransaction = !icon.isNullOrEmpty()
            // Only a null icon falls back to CREDIT_CARD; an empty string is kept as is, though it
            // still counts as not favorite above.
            currentTransaction = EditTransaction(
                id,
                name = name,
                icon = icon ?: ChooseTransactionIconViewModel.TransactionIcon.CREDIT_CARD.title
            )
            // The copy equals the baseline, so the form starts invalid until the name or icon
            // differs.
            editableTransaction = currentTransaction?.copy()
        }
    }

    fun onNameChange(name: String) {
        editableTransaction = editableTransaction?.copy(name = name)
        validateForm()
    }

    fun onIconClicked() {
        _navigateToIcon.postValue(Event(editableTransaction?.icon))
    }

    fun editTransactionClicked() {
        val transactionInfo = editableTransaction

        if (transactionInfo != null) {
            apiJob?.cancel()
            apiJob = viewModelScope.launch {
                _state.loading()
                // Arguments are evaluated before the flow is built, so a null name or icon throws
                // IllegalStateException here instead of reaching the catch below.
                transactionsRepository.changeFavoriteTransaction(
                    isFavoriteTransaction,
                    transactionInfo.id,
                    checkNotNull(transactionInfo.name) { "name must be not null" },
                    checkNotNull(transactionInfo.icon) { "icon must be not null" }
                ).catch { e ->
                    e.printStackTrace()
                    _state.failure(e)
                }.collect { response ->
                    val newTransaction = transactionInfo.copy(favId = response)

                    // The posted result is the edited copy with favId set from the response.
                    _state.success(newTransaction)
                    transactionsRepository.updateFavoriteTransaction(newTransaction)
                }
            }
        } else {
            Timber.e("edit transaction info null")
        }
    }

    private fun observeUpdateIcon() {
        // Collected in viewModelScope, so collection ends when the ViewModel is cleared; null
        // icons are skipped.
        transactionsRepository.channelChangeIcon
            .asFlow()
            .onEach { icon ->
                if (icon != null) {
                    _icon.value = icon
                    editableTransaction = editableTransaction?.copy(icon = icon)
                    validateForm()
                }
            }
            .launchIn(viewModelScope)
    }

    private fun validateForm() {
        _isFormValid.postValue(editableTransaction?.isFieldsValid())
    }

    /**
     * Data-class equality compares every field. For example, with baseline name "A", renaming to
     * "B" is valid, but renaming back to "A" is invalid again.
     */
    private fun EditTransaction?.isFieldsValid() =
        this != null && this != currentTransaction && !this.name.isNullOrEmpty() && this.icon != null

    data class EditTransaction(
        val id: String,
        val favId: String? = null,
        val name: String?,
        val icon: String?
    ) : Parcelable {
        /**
         * Fields must be read in the same order writeToParcel writes them; the !! assumes a
         * non-null id was written.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            parcel.writeString(favId)
            parcel.writeString(name)
            parcel.writeString(icon)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<EditTransaction> {
            override fun createFromParcel(parcel: Parcel): EditTransaction {
                return EditTransaction(parcel)
            }

            override fun newArray(size: Int): Array<EditTransaction?> {
                return arrayOfNulls(size)
            }
        }
    }
}
