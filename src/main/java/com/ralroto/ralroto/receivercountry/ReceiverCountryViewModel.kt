/*
 * Remembers the country the user picked and turns a next-step click into an Event carrying that
 * country's code. selectCountry must run before onNextClick, or the click does nothing.
 */
package com.ralroto.ralroto.receivercountry

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.ralroto.ralroto.Event
import com.ralroto.ralroto.searchcountry.CountryItem

class ReceiverCountryViewModel : ViewModel() {

    private val _navigateToNextStep = MutableLiveData<Event<String>>()
    val navigateToNextStep: LiveData<Event<String>>
        get() = _navigateToNextStep

    private val _countryItem = MutableLiveData<CountryItem>()

    fun selectCountry(countryItem: CountryItem) {
        _countryItem.value = countryItem
    }

    /**
     * Exposes the picked country's name, or an empty string when the value is null.
     */
    val selectedCountry = Transformations.map(_countryItem) {
        it?.name ?: ""
    }

    fun onNextClick() {
        _countryItem.value?.let {
            // postValue hands the value to the main thread, so observers may see it later.
            _navigateToNextStep.postValue(Event(it.code))
        }
    }
}
