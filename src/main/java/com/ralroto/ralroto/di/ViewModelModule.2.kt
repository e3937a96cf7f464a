package com.ralroto.ralroto.di

import com.ralroto.ralroto.cards.CardsViewModel
import com.ralroto.ralroto.cards.detail.CardDetailViewModel
import com.ralroto.ralroto.cards.edit.CardEditViewModel
import com.ralroto.ralroto.menu.MenuViewModel
import com.ralroto.ralroto.onboarding.OnBoardingViewModel
import com.ralroto.ralroto.pin.createpin.CreatePinViewModel
import com.ralroto.ralroto.pin.inputpin.InputPinCodeViewModel
import com.ralroto.ralroto.settings.SettingsViewModel
import com.ralroto.ralroto.splash.SplashViewModel
import com.ralroto.ralroto.transactions.detail.TransactionDetailViewModel
import com.ralroto.ralroto.transactions.favorite.FavoriteTransactionsViewModel
import com.ralroto.ralroto.transactions.transactions.TransactionsViewModel
import com.ralroto.ralroto.ui.MainActivityViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Each viewModel entry ties the instance to its Android owner, so it survives configuration
 * changes. Every get() is resolved by the constructor parameter's type. A type with no definition
 * in the loaded modules fails at runtime, when the screen first asks for it, not at compile time.
 */
val viewModelModule = module {
    // Swapping get() calls has no effect, since each is matched by type rather than by position.
    viewModel { CreatePinViewModel(get(), get(), get(), get(), get()) }
    viewModel { InputPinCodeViewModel(get(), get(), get(), get(), get()) }
    viewModel { MainActivityViewModel(get(), get()) }
    viewModel { OnBoardingViewModel() }
    viewModel { SplashViewModel(get()) }
    viewModel { CardsViewModel(get()) }
    viewModel { TransactionsViewModel(get()) }
    viewModel { CardDetailViewModel(get(), get()) }
    viewModel { FavoriteTransactionsViewModel(get()) }
    viewModel { TransactionDetailViewModel(get(), get()) }
    viewModel { CardEditViewModel(get(), get()) }
    viewModel { MenuViewModel(get(), get(), get()) }
    viewModel { SettingsViewModel(get()) }
}
