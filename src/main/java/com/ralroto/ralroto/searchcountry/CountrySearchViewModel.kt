/*
 * Holds the country search state. Each search text is switch-mapped to a new repository query for
 * the chosen countries type, and the results are mapped to items with flag resources. Call init
 * before anything observes countryList, because the query reads the lateinit type. Selecting a
 * country sends a one-shot event for navigating back.
 */
package com.ralroto.ralroto.searchcountry

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import com.ralroto.ralroto.Event
import com.ralroto.ralroto.data.repository.FlagsRepository
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.catch

@ExperimentalCoroutinesApi
@FlowPreview
class CountrySearchViewModel(
    private val countryRepository: CountryRepository,
    private val flagsRepository: FlagsRepository
) : ViewModel() {

    private val _navigateBackEvent = MutableLiveData<Event<CountryItem>>()
    val navigateBackEvent: LiveData<Event<CountryItem>> = _navigateBackEvent
    /**
     * Starts as an empty string, so observing countryList runs a query at once, before any text is
     * typed.
     */
    private val _searchStringLiveData = MutableLiveData<String>().apply { value = "" }

    private lateinit var countriesType: CountriesType

    @ExperimentalCoroutinesApi
    @FlowPreview
    val countryList: LiveData<List<CountryItem>> = _searchStringLiveData.switchMap { searchTitle ->
        countryRepository.getCountries(countriesType, searchTitle)
            .catch { ex -> ex.printStackTrace() }
            .asLiveData()
            .map { countryList ->
                countryList.map { it.mapToItem(flagsRepository.getFlagResByCountryCode(it.code), countriesType == CountriesType.AUTH) }
            }
    }

    fun init(type: CountriesType) {
        countriesType = type
    }

    fun onCountrySelected(item: CountryItem) {
        _navigateBackEvent.value = Event(item)
    }

    fun searchTextChanged(text: String) {
        _searchStringLiveData.value = text
    }

}
