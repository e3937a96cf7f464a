/*
 * Runs a support-contact form. A single SupportInfo snapshot holds the email, topic and message
 * text, and the list of form items for the view is rebuilt from it. At construction it subscribes
 * to the local profile and to the repository's selected topic, then loads the topic list and
 * preselects the first topic. Edits come back through onValueChange, validity is pushed to
 * isFormValid, and navigation goes out as one-shot Events, with Back sent once the send request
 * emits.
 */
package com.ralroto.ralroto.support

import android.text.InputType
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralroto.ralroto.Event
import com.ralroto.ralroto.R
import com.ralroto.ralroto.core.StringsProvider
import com.ralroto.ralroto.extensions.isEmailValid
import com.ralroto.ralroto.profile.ProfileRepository
import com.ralroto.ralroto.profile.adapter.items.InputItem
import com.ralroto.ralroto.profile.adapter.items.SpinnerInputItem
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class SupportViewModel(
    private val strings: StringsProvider,
    private val supportRepository: SupportRepository,
    private val profileRepository: ProfileRepository
) : ViewModel() {

    enum class ItemId { EMAIL, SUBJECT, TEXT }

    sealed class NavigationPath {
        data class OpenSubject(val topicId: String?) : NavigationPath()
        object Back : NavigationPath()
    }

    data class SupportInfo(
        val topic: SupportTopic? = null,
        val email: String? = null,
        val text: String? = null,
        val fullName: String? = null
    ) {
        /**
         * Throws IllegalStateException while email or text is null, so sending should wait for
         * isFormValid to be true; the topic id may be null.
         */
        fun toNetwork(): SupportRequest {
            return SupportRequest(
                topic?.id,
                email = checkNotNull(email) { "email must be not null" },
                fullName,
                text = checkNotNull(text) { "text must be not null" },
            )
        }
    }

    private val _items = MutableLiveData<List<Any>>()
    private val _navigateTo = MutableLiveData<Event<NavigationPath>>()
    private val _isFormValid = MutableLiveData<Boolean>()
    val items: LiveData<List<Any>> get() = _items
    val navigateTo: LiveData<Event<NavigationPath>> get() = _navigateTo
    val isFormValid: LiveData<Boolean> get() = _isFormValid
    /**
     * Shared by loadTopics and onSendMessageClicked, so starting a send cancels a topic load that
     * is still running.
     */
    private var apiJob: Job? = null
    private var supportInfo = SupportInfo()

    init {
        observeUpdateProfile()
        observeSelectedTopic()
        loadTopics()
    }

    private fun observeUpdateProfile() {
        profileRepository.getLocalProfile().onEach {
            // Each profile emission replaces the whole snapshot with a fresh one, dropping any
            // topic or text already chosen and keeping only the profile email.
            supportInfo = SupportInfo(email = it?.email)
            _items.value = createItems(supportInfo)
        }.launchIn(viewModelScope)
    }

    private fun observeSelectedTopic() {
        // Null emissions are skipped, so a cleared selection in the repository leaves the form's
        // current topic in place.
        supportRepository.getSelectedTopic()
            .onEach { if (it != null) selectTopic(it) }
            .launchIn(viewModelScope)
    }

    fun onValueChange(id: String, value: String) {
        // Ids other than EMAIL and TEXT, SUBJECT included, leave the snapshot as it is; items are
        // not rebuilt here, only validity is recomputed.
        supportInfo = when (id) {
            ItemId.EMAIL.name -> supportInfo.copy(email = value)
            ItemId.TEXT.name -> supportInfo.copy(text = value)
            else -> supportInfo
        }
        validateForm()
    }

    fun onSubjectClicked() {
        _navigateTo.postValue(Event(NavigationPath.OpenSubject(supportInfo.topic?.id)))
    }

    /**
     * Rebuilding the items is what lets the subject spinner show the new topic title.
     */
    private fun selectTopic(topic: SupportTopic) {
        supportInfo = supportInfo.copy(topic = topic)
        updateItems(supportInfo)
        validateForm()
    }

    fun onSendMessageClicked() {
        // A second tap cancels the pending request before starting a new one.
        apiJob?.cancel()
        apiJob = viewModelScope.launch {
            supportRepository.sendSupportMessage(supportInfo.toNetwork())
                .catch {
                    it.printStackTrace()
                }.collect {
                    _navigateTo.postValue(Event(NavigationPath.Back))
                }
        }
    }

    private fun updateItems(supportInfo: SupportInfo) {
        _items.value = createItems(supportInfo)
    }

    private fun validateForm() {
        // Uses postValue, so observers receive the result asynchronously on the main thread.
        _isFormValid.postValue(isFieldsValid(supportInfo))
    }

    private fun isFieldsValid(supportInfo: SupportInfo): Boolean {
        return supportInfo.email?.isEmailValid() == true &&
                !supportInfo.text.isNullOrEmpty()
    }

    private fun loadTopics() {
        apiJob?.cancel()
        apiJob = viewModelScope.launch {
            supportRepository.getSupportTopics()
                .catch {
                    it.printStackTrace()
                }
                .collect {
                    // An empty list selects nothing; otherwise every emission selects its first
                    // topic, replacing any earlier selection.
                    it.firstOrNull()?.apply {
                        selectTopic(this)
                    }
                }
        }
    }

    /**
     * Items come in the order email, subject, text, and their ids are the enum names that
     * onValueChange matches.
     */
    private fun createItems(supportInfo: SupportInfo): List<Any> {
        val items = mutableListOf<Any>()
        items.add(
            InputItem(
                id = ItemId.EMAIL.name,
                hint = strings.getString(R.string.email_hint),
                value = supportInfo.email,
                inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            )
        )
        items.add(
            SpinnerInputItem(
                id = ItemId.SUBJECT.name,
                hint = strings.getString(R.string.subject_hint),
                value = supportInfo.topic?.title
            )
        )
        items.add(
            InputItem(
                id = ItemId.TEXT.name,
                hint = strings.getString(R.string.text_hint),
                inputHint = strings.getString(R.string.input_text_hint),
                value = supportInfo.text,
                inputType = InputType.TYPE_CLASS_TEXT
            )
        )
        return items
    }
}
