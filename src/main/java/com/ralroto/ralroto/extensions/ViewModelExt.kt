/*
 * LiveData and ViewModel helpers: observing bound to a lifecycle owner, and setters that move a
 * ResultWrapper LiveData through loading, success and failure states.
 */
package com.ralroto.ralroto.extensions

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel

import com.ralroto.ralroto.data.model.ResultWrapper

/**
 * Runs body with vm as receiver and returns vm itself.
 */
fun <T: ViewModel> runViewModel(vm: T, body: T.() -> Unit) = vm.apply {
    body(this)
}

fun <T, L: LiveData<T>> LifecycleOwner.observe(liveData: L, body: (T) -> Unit) {
    // The observer is tied to this owner's lifecycle, so it only receives updates while the owner
    // is active.
    liveData.observe(this, Observer(body))
}

fun <T, E: Throwable> MutableLiveData<ResultWrapper<T, E>>.loading() {
    // Setting value is synchronous and must happen on the main thread; the same holds for success
    // and failure.
    value = ResultWrapper.loading()
}

fun <T, E: Throwable> MutableLiveData<ResultWrapper<T, E>>.success(data: T) {
    value = ResultWrapper.success(data)
}

fun <T, E: Throwable> MutableLiveData<ResultWrapper<T, E>>.failure(error: E) {
    value = ResultWrapper.failure(error)
}
