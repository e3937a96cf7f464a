/*
 * Builds the fixed list of four document types, with the given id marked selected, and turns a row
 * selection into a navigate-back event carrying that item. The fragment calls init first and then
 * observes both LiveData fields.
 */
package com.ralroto.ralroto.cards.documents

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.ralroto.ralroto.Event
import com.ralroto.ralroto.R
import com.ralroto.ralroto.core.StringsProvider

class DocumentTypeViewModel(
    private val strings: StringsProvider
) : ViewModel() {

    companion object {
        const val PASSPORT_ID = "1"
        const val DRIVEN_LICENSE_ID = "2"
        const val SOCIAL_INSURANCE_NUMBER = "3"
        const val INN_ID = "4"
    }

    /**
     * Set by the first init call; later calls leave the list untouched, even with a different id.
     */
    private var isInitialized = false

    private val _navigateBackEvent = MutableLiveData<Event<DocumentTypeItem?>?>()
    private val _documentTypes = MutableLiveData<List<Any>>()

    val documentTypes: LiveData<List<Any>> = _documentTypes
    val navigateBackEvent: LiveData<Event<DocumentTypeItem?>?> = _navigateBackEvent

    fun init(documentId: String?) {
        if (!isInitialized) {
            isInitialized = true

            _documentTypes.value = createItems(documentId)
        }
    }

    fun onItemSelected(item: DocumentTypeItem) {
        // Each selection posts a new Event holding the tapped item, which the fragment sends back
        // as its result.
        _navigateBackEvent.value = Event(item)
    }

    /**
     * The order is fixed. For example, documentId "2" marks only the driver license row, while
     * null or an unmatched id such as "5" leaves every row unselected.
     */
    private fun createItems(documentId: String?): List<DocumentTypeItem> {
        return listOf(
            DocumentTypeItem(
                id = PASSPORT_ID,
                name = strings.getString(R.string.passport),
                isSelected = documentId == PASSPORT_ID
            ),
            DocumentTypeItem(
                id = DRIVEN_LICENSE_ID,
                name = strings.getString(R.string.driver_license),
                isSelected = documentId == DRIVEN_LICENSE_ID
            ),
            DocumentTypeItem(
                id = SOCIAL_INSURANCE_NUMBER,
                name = strings.getString(R.string.social_insurance_number),
                isSelected = documentId == SOCIAL_INSURANCE_NUMBER
            ),
            DocumentTypeItem(
                id = INN_ID,
                name = strings.getString(R.string.inn),
                isSelected = documentId == INN_ID
            )
        )
    }

}
