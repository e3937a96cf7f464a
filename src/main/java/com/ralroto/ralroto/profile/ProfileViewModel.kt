/*
 * Drives the profile edit form: it loads the stored profile, turns it into a list of form items
 * for an adapter, tracks edits and form validity, and sends the edited profile to be saved. Edits
 * go to a working copy (editableProfile), while currentProfile keeps the loaded values so the form
 * can tell whether anything changed. Loading and saving run in viewModelScope under one shared
 * job, and their progress is published as ResultWrapper states through LiveData.
 */
package com.ralroto.ralroto.profile

import android.text.InputType
import android.view.inputmethod.EditorInfo
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralroto.ralroto.R
import com.ralroto.ralroto.core.StringsProvider
import com.ralroto.ralroto.core.adapter.SPACE_20_DIVIDER
import com.ralroto.ralroto.data.error.toDmException
import com.ralroto.ralroto.data.model.ResultWrapper
import com.ralroto.ralroto.extensions.failure
import com.ralroto.ralroto.extensions.isEmailValid
import com.ralroto.ralroto.extensions.loading
import com.ralroto.ralroto.extensions.success
import com.ralroto.ralroto.main.adapter.items.DividerItem
import com.ralroto.ralroto.profile.adapter.items.CountryInputItem
import com.ralroto.ralroto.profile.adapter.items.InputItem
import com.ralroto.ralroto.profile.adapter.items.InputPairItem
import com.ralroto.ralroto.searchcountry.CountryItem
import com.ralroto.ralroto.searchcountry.toCountry
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import timber.log.Timber

class ProfileViewModel(
    private val strings: StringsProvider,
    private val profileRepository: ProfileRepository
) : ViewModel() {

    /**
     * Shared by loadProfile and saveProfile, so starting either one cancels whichever is still
     * running.
     */
    private var apiJob: Job? = null
    private val _isFormValid = MutableLiveData<Boolean>()
    private val _profileState = MutableLiveData<ResultWrapper<List<Any>, Throwable>>()
    private val profileState: LiveData<ResultWrapper<List<Any>, Throwable>> = _profileState
    private val _updateState = MutableLiveData<ResultWrapper<Any, Throwable>>()
    private val updateState: LiveData<ResultWrapper<Any, Throwable>> = _updateState
    /**
     * Working copy changed by onValueChange and selectCountry; it stays null until the first
     * non-null profile arrives.
     */
    private var editableProfile: Profile? = null
    /**
     * Snapshot of the loaded profile, compared against the working copy in isFieldsValid.
     */
    private var currentProfile: Profile? = null

    /**
     * Loading starts at construction, so an observer of getProfileState may first see the loading
     * state.
     */
    init {
        loadProfile()
    }

    enum class ItemId {
        NAME, EMAIL, COUNTRY, CITY, ZIPCODE, ADDRESS, PHONE
    }

    fun getProfileState(): LiveData<ResultWrapper<List<Any>, Throwable>> = profileState
    fun getUpdateState(): LiveData<ResultWrapper<Any, Throwable>> = updateState
    fun isFormValid(): LiveData<Boolean> = _isFormValid

    /**
     * The id must be one of the ItemId names that createItems assigns to the inputs. Until a
     * profile has loaded, every branch yields null.
     */
    fun onValueChange(id: String, value: String) {
        Timber.e("id=$id, value =$value")
        editableProfile = when (id) {
            ItemId.NAME.name -> editableProfile?.copy(fullName = value)
            ItemId.EMAIL.name -> editableProfile?.copy(email = value)
            ItemId.CITY.name -> editableProfile?.copy(city = value)
            ItemId.ZIPCODE.name -> editableProfile?.copy(zipCode = value)
            ItemId.ADDRESS.name -> editableProfile?.copy(address = value)
            else -> null
        }
        Timber.e("editableProfile $editableProfile")
        validateForm(editableProfile)
    }

    /**
     * Saves the working copy, not currentProfile. If nothing has loaded yet, it only logs and no
     * update state is emitted.
     */
    fun saveProfile() {
        val profile = editableProfile
        if (profile == null) {
            Timber.e("editableProfile is null")
        } else {
            apiJob?.cancel()
            apiJob = viewModelScope.launch {
                _updateState.loading()
                profileRepository.updateProfile(profile)
                    .catch {
                        it.printStackTrace()
                        _updateState.failure(it.toDmException())
                    }.collect {
                        // Success carries the saved full name as its payload, not the profile
                        // itself.
                        _updateState.success(profile.fullName)
                    }
            }
        }
    }

    /**
     * The whole item list is rebuilt and re-emitted because the country input shows
     * profile.country.name, which only createItems fills in.
     */
    fun selectCountry(countryItem: CountryItem) {
        val country = countryItem.toCountry()
        editableProfile = editableProfile?.copy(country = country)
        editableProfile?.let { _profileState.success(createItems(it)) }
        validateForm(editableProfile)
    }

    private fun loadProfile() {
        apiJob?.cancel()
        // Each non-null profile emitted by the local flow resets both copies, so edits made before
        // a later emission are replaced.
        apiJob = viewModelScope.launch {
            _profileState.loading()
            profileRepository.getLocalProfile()
                .catch {
                    it.printStackTrace()
                    _profileState.failure(it)
                }
                .collect {
                    // Null emissions are ignored: the state stays on loading or on the last
                    // success.
                    it?.let {
                        // Separate copies keep the working copy and the snapshot as distinct
                        // objects, so the comparison in isFieldsValid is between two separate
                        // values.
                        editableProfile = it.copy()
                        currentProfile = it.copy()
                        _profileState.success(createItems(it))
                    }
                }
        }
    }

    private fun validateForm(profile: Profile?) {
        // postValue delivers the value on the main thread later, so reading isFormValid right
        // after a change may still return the previous result.
        _isFormValid.postValue(isFieldsValid(profile))
    }

    // The form is valid only when it differs from the loaded profile and all required fields are filled.
    private fun isFieldsValid(profile: Profile?): Boolean {
        // The comparison with currentProfile uses equals. If an edit is typed back to its loaded
        // value, for example "Ann" changed to "Anna" and back to "Ann", the form becomes invalid
        // again.
        return  profile != null
                && profile != currentProfile
                && profile.fullName.isNotBlank()
                && profile.city.isNotBlank()
                && profile.zipCode.isNotBlank()
                && profile.address.isNotBlank()
                && profile.email.isEmailValid()

    }

    /**
     * Builds the items in display order: name, email, country, a city and zip code pair, address,
     * and a trailing divider. Each input id is an ItemId name.
     */
    private fun createItems(profile: Profile): MutableList<Any> {
        val dataItems = mutableListOf<Any>()

        dataItems.add(
            InputItem(
                id = ItemId.NAME.name,
                hint = strings.getString(R.string.name_surname_hint),
                value = profile.fullName,
                inputType = InputType.TYPE_TEXT_VARIATION_PERSON_NAME
            )
        )
        dataItems.add(
            InputItem(
                id = ItemId.EMAIL.name,
                hint = strings.getString(R.string.email_hint),
                value = profile.email,
                inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            )
        )
        dataItems.add(
            CountryInputItem(
                id = ItemId.COUNTRY.name,
                hint = strings.getString(R.string.country_hint),
                value = profile.country.name
            )
        )
        dataItems.add(
            InputPairItem(
                first = InputItem(
                    id = ItemId.CITY.name,
                    hint = strings.getString(R.string.city_hint),
                    value = profile.city,
                    imeOption = EditorInfo.IME_FLAG_FORCE_ASCII,
                    inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                ),
                second = InputItem(
                    id = ItemId.ZIPCODE.name,
                    hint = strings.getString(R.string.zip_code_hint),
                    value = profile.zipCode,
                    imeOption = EditorInfo.IME_FLAG_FORCE_ASCII,
                    inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                )
            )
        )
        dataItems.add(
            InputItem(
                id = ItemId.ADDRESS.name,
                hint = strings.getString(R.string.address_hint),
                value = profile.address,
                imeOption = EditorInfo.IME_FLAG_FORCE_ASCII,
                inputType = InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS
            )
        )
        // The divider's id is the list size at this point. After the five items above it, that id
        // is "5".
        dataItems.add(
            DividerItem(
                id = dataItems.size.toString(),
                type = SPACE_20_DIVIDER
            )
        )

        return dataItems
    }
}
