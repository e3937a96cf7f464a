/*
 * Exposes the logout and force-update event streams from the two repositories so MainActivity can
 * observe them.
 */
package com.ralroto.ralroto.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.ralroto.ralroto.Event
import com.ralroto.ralroto.core.repository.UpdateRepository
import com.ralroto.ralroto.data.repository.LogoutRepository
import com.ralroto.ralroto.main.data.UpdateAppInfo

class MainActivityViewModel(
    private val logoutRepository: LogoutRepository,
    private val updateRepository: UpdateRepository
) : ViewModel() {
    /**
     * Custom getters read the repository property on every access rather than storing it in this
     * view model.
     */
    val logoutEvent: LiveData<Event<Unit>> get() = logoutRepository.logoutEvent
    val forceUpdateEvent: LiveData<Event<UpdateAppInfo>> get() = updateRepository.forceUpdateEvent
}
