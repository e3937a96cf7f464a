/*
 * Holds the list of selectable icons and reports which one the user picks. Items are built from
 * TransactionIcon twice: once on construction with nothing selected, and again when setIcon
 * receives the current icon. iconClicked emits the choice as an Event on state and also saves it
 * through the repository in a coroutine.
 */
package com.ralroto.ralroto.transactions.choose_icon

import androidx.annotation.DrawableRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralroto.ralroto.Event
import com.ralroto.ralroto.R
import com.ralroto.ralroto.transactions.TransactionsRepository
import kotlinx.coroutines.launch

class ChooseTransactionIconViewModel(
    private val transactionsRepository: TransactionsRepository
) : ViewModel() {

    private val _isFormValid = MutableLiveData<Boolean>()
    val isFormValid: LiveData<Boolean> = _isFormValid

    private val _items = MutableLiveData<List<Any>>()
    val items: LiveData<List<Any>> = _items

    private val _state = MutableLiveData<Event<String>>()
    val state: LiveData<Event<String>> = _state

    private var currentIcon: String? = null

    init {
        updateItems()
    }

    fun iconClicked(icon: String) {
        // postValue delivers on the main thread later. The repository update runs in
        // viewModelScope, so it may be cancelled if the view model is cleared first.
        _state.postValue(Event(icon))
        viewModelScope.launch { transactionsRepository.updateTransactionIcon(icon) }
    }

    fun setIcon(icon: String?) {
        currentIcon = icon
        // Rebuilds every item. For example, setIcon("bank") marks only BANK as selected, while
        // null or a string that matches no title selects none.
        updateItems(currentIcon)
    }

    private fun updateItems(selectedIcon: String? = null) {
        // Assigning value rather than posting means this must run on the main thread.
        _items.value = createItems(selectedIcon)
    }

    private fun createItems(
        selectedIcon: String?
    ): List<Any> {
        val icons = mutableListOf<Any>()
        TransactionIcon.values().forEach {
            // Selection compares the title, not the enum name, so "dark-mood" matches DARK_MOOD.
            icons.add(IconItem(it.title, it.icon, it.title == selectedIcon))
        }

        return icons
    }

    /**
     * The title is the string that is passed around and stored, and all 15 titles are distinct.
     */
    enum class TransactionIcon(val title: String, @DrawableRes val icon: Int) {
        AIRPLANE("airplane", R.drawable.ic_airplane),
        BANK("bank", R.drawable.ic_bank),
        BOLT("bolt", R.drawable.ic_bolt),
        DARK_MOOD("dark-mood", R.drawable.ic_dark_mood),
        FLAME("flame", R.drawable.ic_flame),
        GLOBE("globe", R.drawable.ic_globe),
        HOME("home", R.drawable.ic_home),
        LAYERS("layers", R.drawable.ic_layers),
        LIGHT_MOOD("light-mood", R.drawable.ic_light_mood),
        LOVE("love", R.drawable.ic_fav_love),
        MACRO("macro", R.drawable.ic_macro),
        MONEY_BILL("money-bill", R.drawable.ic_money_bill),
        SHIELD("shield", R.drawable.ic_shield),
        TAG("tag", R.drawable.ic_tag),
        CREDIT_CARD("credit-card", R.drawable.ic_credit_card)
    }
}
