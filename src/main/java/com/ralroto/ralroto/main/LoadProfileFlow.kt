/*
 * Loads the profile and picks the screen from it. A profile with payments triggers loadLists, one
 * without payments shows EMPTY, and a flow error becomes an ERROR screen carrying its localized
 * message.
 */
package com.ralroto.ralroto.main

import com.ralroto.ralroto.data.error.toDmException
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

internal suspend fun MainViewModel.loadProfileFlow() {
    profileRepository.getProfile()
        .catch { // <1> Обработка ошибок потока
            it.printStackTrace()
            val exception = it.toDmException()
            // If the converted exception gives no localized message, null is posted instead of an
            // ERROR screen.
            _screen.postValue(
                exception.getLocalizedMessage(stringsProvider)?.let { MainViewModel.Screen.ERROR(it) }
            ) // <2> Отображение экрана с ошибкой
        }.collect {
            val shouldShowMainScreen = it.hasPayments // Выбор экрана на основе наличия платежей

            if (shouldShowMainScreen) {
                loadLists() // Загрузка списков
            } else {
                _screen.value = MainViewModel.Screen.EMPTY
            }
        }
}
