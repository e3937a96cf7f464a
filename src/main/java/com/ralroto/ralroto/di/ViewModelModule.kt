/*
 * Registers with Koin how to build each screen's view model, so screens can obtain one by type
 * instead of constructing it. Some definitions pass dependencies explicitly through get(), which
 * Koin resolves from the parameter type expected at that position. Others use create<T>(), which
 * finds the constructor's parameters by reflection and resolves each one the same way. Nothing is
 * built until first requested, so a dependency that no loaded module provides only fails when that
 * screen's model is created.
 */
package com.ralroto.ralroto.di

import com.ralroto.ralroto.authlogin.AuthLoginViewModel
import com.ralroto.ralroto.authverify.AuthVerifyViewModel
import com.ralroto.ralroto.cards.CardsViewModel
import com.ralroto.ralroto.cards.add.AddCardViewModel
import com.ralroto.ralroto.cards.choose_card.ChooseCardViewModel
import com.ralroto.ralroto.cards.confirm_card.ConfirmCardViewModel
import com.ralroto.ralroto.cards.detail.CardDetailViewModel
import com.ralroto.ralroto.cards.documents.DocumentTypeViewModel
import com.ralroto.ralroto.cards.edit.CardEditViewModel
import com.ralroto.ralroto.choosecards.ChooseCardsViewModel
import com.ralroto.ralroto.language.LanguageViewModel
import com.ralroto.ralroto.main.MainViewModel
import com.ralroto.ralroto.maketransaction.MakeTransactionViewModel
import com.ralroto.ralroto.menu.MenuViewModel
import com.ralroto.ralroto.onboarding.OnBoardingViewModel
import com.ralroto.ralroto.pin.createpin.CreatePinViewModel
import com.ralroto.ralroto.pin.inputpin.InputPinCodeViewModel
import com.ralroto.ralroto.profile.ProfileViewModel
import com.ralroto.ralroto.rates.RatesViewModel
import com.ralroto.ralroto.receivercountry.ReceiverCountryViewModel
import com.ralroto.ralroto.registration.RegistrationViewModel
import com.ralroto.ralroto.searchcountry.CountrySearchViewModel
import com.ralroto.ralroto.settings.SettingsViewModel
import com.ralroto.ralroto.settings.security.SecuritySettingsViewModel
import com.ralroto.ralroto.setuptheme.ThemeSetupViewModel
import com.ralroto.ralroto.splash.SplashViewModel
import com.ralroto.ralroto.stories.StoriesViewModel
import com.ralroto.ralroto.support.SupportTopicsViewModel
import com.ralroto.ralroto.support.SupportViewModel
import com.ralroto.ralroto.transactions.choose_icon.ChooseTransactionIconViewModel
import com.ralroto.ralroto.transactions.detail.TransactionDetailViewModel
import com.ralroto.ralroto.transactions.edit.EditFavoriteTransactionsViewModel
import com.ralroto.ralroto.transactions.favorite.FavoriteTransactionsViewModel
import com.ralroto.ralroto.transactions.status.TransactionStatusViewModel
import com.ralroto.ralroto.transactions.transactions.TransactionsViewModel
import com.ralroto.ralroto.ui.MainActivityViewModel

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import org.koin.experimental.builder.create

// MainActivityViewModel is a singleton; every other screen model is a view-model factory
val viewModelModule = module {
    // Because this is a single, one instance and its two injected dependencies live as long as the
    // Koin container. Any state it holds is shared by every caller that injects it.
    single { MainActivityViewModel(get(), get()) }
    // The constructor takes no arguments, so no get() call is needed.
    viewModel { OnBoardingViewModel() }
    // create<T>() reads the constructor through reflection. A new constructor parameter therefore
    // needs only a matching definition in some loaded module, with no edit to this line.
    viewModel { create<AuthLoginViewModel>() }
    viewModel { create<AuthVerifyViewModel>() }
    viewModel { create<StoriesViewModel>() }
    viewModel { create<MainViewModel>() }
    viewModel { create<CountrySearchViewModel>() }
    viewModel { create<ReceiverCountryViewModel>() }
    viewModel { create<RegistrationViewModel>() }
    // The number of explicit get() calls must match the constructor's parameter count. Adding a
    // parameter to CardDetailViewModel means adding another get() here, unlike the create<T>()
    // entries.
    viewModel { CardDetailViewModel(get(), get()) }
    viewModel { CardsViewModel(get()) }
    viewModel { FavoriteTransactionsViewModel(get()) }
    viewModel { TransactionDetailViewModel(get(), get()) }
    // Each of the five get() calls takes its type from its position in the constructor. Reordering
    // parameters of different types needs no change here.
    viewModel { CreatePinViewModel(get(), get(), get(), get(), get()) }
    viewModel { InputPinCodeViewModel(get(), get(), get(), get(), get()) }
    viewModel { SplashViewModel(get()) }
    viewModel { TransactionsViewModel(get()) }
    viewModel { CardEditViewModel(get(), get()) }
    viewModel { MenuViewModel(get(), get(), get()) }
    viewModel { SettingsViewModel(get()) }
    viewModel { create<ThemeSetupViewModel>() }
    viewModel { create<LanguageViewModel>() }
    viewModel { create<ProfileViewModel>() }
    viewModel { create<ChooseCardsViewModel>() }
    viewModel { create<SecuritySettingsViewModel>() }
    viewModel { create<RatesViewModel>() }
    viewModel { create<TransactionStatusViewModel>() }
    viewModel { create<ChooseCardViewModel>() }
    viewModel { create<ConfirmCardViewModel>() }
    viewModel { create<MakeTransactionViewModel>() }
    viewModel { create<AddCardViewModel>() }
    viewModel { create<DocumentTypeViewModel>() }
    viewModel { create<SupportViewModel>() }
    viewModel { create<SupportTopicsViewModel>() }
    viewModel { create<EditFavoriteTransactionsViewModel>() }
    viewModel { create<ChooseTransactionIconViewModel>() }
}
