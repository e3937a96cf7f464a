/*
 * Relays force-update notices by wrapping each UpdateAppInfo in an Event and posting it to a
 * LiveData for observers.
 */
package com.ralroto.ralroto.core.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.ralroto.ralroto.Event
import com.ralroto.ralroto.main.data.UpdateAppInfo

class UpdateRepository {

    private val _forceUpdateEvent: MutableLiveData<Event<UpdateAppInfo>> = MutableLiveData()
    val forceUpdateEvent: LiveData<Event<UpdateAppInfo>> = _forceUpdateEvent

    fun onForceUpdate(updateAppInfo: UpdateAppInfo) {
        // postValue can be called from any thread and delivers on the main thread.
        _forceUpdateEvent.postValue(Event(updateAppInfo))
    }
}
