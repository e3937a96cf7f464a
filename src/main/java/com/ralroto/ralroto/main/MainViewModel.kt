package com.ralroto.ralroto.main

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralroto.ralroto.Event
import com.ralroto.ralroto.cards.data.CardKind
import com.ralroto.ralroto.cards.mapToItem
import com.ralroto.ralroto.data.local.UserInfo
import com.ralroto.ralroto.transactions.mapToFavoriteItem
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class MainViewModel : ViewModel() {
    private fun getInitAppInfo() {
        viewModelScope.launch {
            initAppRepository.getInitAppInfo()
                .catch { e ->
                    e.printStackTrace()
                    // A failed init request still loads the profile, so startup goes on without
                    // update info.
                    loadProfile()
                }
                .collect { initAppInfo ->
                    // Code 30 only stores the update info without loading the profile
                    if (initAppInfo.code != 30) {
                        val updateInfo = initAppInfo.updateAppInfo
                        // upToDate is compared with false, so a null value never opens the dialog.
                        if (updateInfo != null && updateInfo.upToDate == false && !UserInfo.isShowedUpdateDialog) {
                            // The flag is set before posting, so later emissions never open the
                            // update dialog again while UserInfo keeps it set.
                            UserInfo.isShowedUpdateDialog = true
                            _navigateTo.postValue(
                                Event(
                                    NavigationPath.OpenUpdateDialog(
                                        updateInfo.description,
                                        updateInfo.version,
                                        updateInfo.marketUrl
                                    )
                                )
                            )
                        }
                        loadProfile()
                    } else {
                        // The update info is only stored here; no dialog is shown and no profile
                        // is loaded.
                        updateAppInfo = initAppInfo.updateAppInfo
                    }
                }
        }
    }

    fun loadCards(isSwipeToRefresh: Boolean) {
        viewModelScope.launch {
            carsRepository.getCards(CardKind.sender)
                .catch { e ->
                    changeLoadingStatus(ItemId.CARDS.name, false, e)
                    // The list is rebuilt even when loading fails, using whatever cards are
                    // already held.
                    updateItems(isSwipeToRefresh)
                    e.printStackTrace()
                }
                .collect {
                    changeLoadingStatus(ItemId.CARDS.name, false)
                    // collect runs on viewModelScope's main dispatcher, so the value is set
                    // directly rather than posted.
                    _cards.value = it.map { value -> value.mapToItem() }
                    updateItems(isSwipeToRefresh)
                }
        }
    }

    fun loadFavoriteTransactions(isSwipeToRefresh: Boolean) {
        viewModelScope.launch {
            transactionsRepository.getFavoriteTransactions()
                .catch { e ->
                    changeLoadingStatus(ItemId.FAVORITE_TRANSACTIONS.name, false, e)
                    e.printStackTrace()
                }
                .collect {
                    changeLoadingStatus(ItemId.FAVORITE_TRANSACTIONS.name, false)
                    _favoriteTransactions.value = it.map { value -> value.mapToFavoriteItem() }
                    updateItems(isSwipeToRefresh)
                }
        }
    }

    fun loadLatestTransactions(isSwipeToRefresh: Boolean) {
        viewModelScope.launch {
            transactionsRepository.getLatestTransactions()
                .catch { e ->
                    changeLoadingStatus(ItemId.LATEST_TRANSACTIONS.name, false, e)
                    updateItems(isSwipeToRefresh)
                    e.printStackTrace()
                }
                .collect()
        }
    }
}
