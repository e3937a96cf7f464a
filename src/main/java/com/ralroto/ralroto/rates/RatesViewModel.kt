/*
 * Loads rates once when the view model is created, maps each rate to a list item with its flag
 * resource, appends a visa item, and publishes loading, success or failure through state. Clicks
 * become one-shot Event values: an available rate opens card or country choice, an unavailable one
 * sends a dialog message, and the visa item opens a dialog with its title and description.
 */
package com.ralroto.ralroto.rates

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.ralroto.ralroto.Event
import com.ralroto.ralroto.R
import com.ralroto.ralroto.core.StringsProvider
import com.ralroto.ralroto.core.adapter.items.VisaItem
import com.ralroto.ralroto.data.error.toDmException
import com.ralroto.ralroto.data.model.ResultWrapper
import com.ralroto.ralroto.data.repository.FlagsRepository
import com.ralroto.ralroto.extensions.failure
import com.ralroto.ralroto.extensions.loading
import com.ralroto.ralroto.extensions.success

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class RatesViewModel(
    private val ratesRepository: RatesRepository,
    private val flagsRepository: FlagsRepository,
    private val stringsProvider: StringsProvider
) : ViewModel() {

    /**
     * Holds the running load, so a later getRates call can cancel it before starting another.
     */
    private var apiJob : Job? = null

    private val _state = MutableLiveData<ResultWrapper<List<Any>, Throwable>>()
    val state: LiveData<ResultWrapper<List<Any>, Throwable>> get() = _state

    private val _navigateTo = MutableLiveData<Event<NavigationPath>>()
    val navigateTo: LiveData<Event<NavigationPath>> get() = _navigateTo

    private val _showUnavailableDialog = MutableLiveData<Event<String>>()
    val showUnavailableDialog: LiveData<Event<String>> get() = _showUnavailableDialog

    init {
        getRates()
    }

    fun onRateClick(rateItem: RateItem) {
        if (rateItem.isAvailable) {
            // With a known country code, country choice is skipped; the rate id is passed in both
            // cases.
            if (rateItem.countryCode != null) {
                _navigateTo.postValue(Event(NavigationPath.OpenChooseCards(rateItem.countryCode, rateItem.id)))
            } else {
                _navigateTo.postValue(Event(NavigationPath.OpenChooseCountry(rateItem.id)))
            }
        } else {
            _showUnavailableDialog.postValue(Event(stringsProvider.getString(R.string.rate_unavailable)))
        }
    }

    private fun getRates() {
        // Cancelling first keeps two collections from writing to state at once.
        apiJob?.cancel()
        apiJob = viewModelScope.launch {
            _state.loading()
            ratesRepository.getRates()
                .catch {
                    _state.failure(it.toDmException())
                }
                .collect { rates ->
                    _state.success(mutableListOf<Any>().apply {
                        addAll(rates.map {
                            // A rate without a country passes a null code to the flag lookup.
                            it.mapToItem(flagsRepository.getFlagResByCountryCode(it.country?.code))
                        })
                        // The visa item is always last, so an empty rate list still yields one
                        // item.
                        add(VisaItem())
                    })
                }
        }
    }

    fun onVisaClick() {
        _navigateTo.postValue(
            Event(
                NavigationPath.OpenVisaDialog(
                    stringsProvider.getString(R.string.visa_title),
                    stringsProvider.getString(R.string.visa_description)
                )
            )
        )
    }

    sealed class NavigationPath {
        data class OpenChooseCountry(val rateId: Int): NavigationPath()
        data class OpenChooseCards(val countryCode: String, val rateId: Int): NavigationPath()
        data class OpenVisaDialog(val title: String, val description: String): NavigationPath()
    }
}
