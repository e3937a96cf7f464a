/*
 * Registers each repository with Koin as a single shared instance, letting the container construct
 * it and fill its constructor arguments by type. Every get() must match a definition in this
 * module or another loaded module, or resolution fails when that repository is first requested.
 */
package com.ralroto.ralroto.di

import com.ralroto.ralroto.cards.CardsRepository
import com.ralroto.ralroto.choosecards.CommissionRepository
import com.ralroto.ralroto.choosecards.SuggestionAmountRepository
import com.ralroto.ralroto.core.repository.BiometricRepository
import com.ralroto.ralroto.core.repository.DeviceRepository
import com.ralroto.ralroto.core.repository.UpdateRepository
import com.ralroto.ralroto.data.repository.AuthRepository
import com.ralroto.ralroto.data.repository.FlagsRepository
import com.ralroto.ralroto.data.repository.LogoutRepository
import com.ralroto.ralroto.main.InitAppRepository
import com.ralroto.ralroto.pin.createpin.CreatePinRepository
import com.ralroto.ralroto.pin.inputpin.InputPinCodeRepository
import com.ralroto.ralroto.profile.ProfileRepository
import com.ralroto.ralroto.rates.RatesRepository
import com.ralroto.ralroto.registration.RegistrationRepository
import com.ralroto.ralroto.searchcountry.CountryRepository
import com.ralroto.ralroto.stories.StoriesRepository
import com.ralroto.ralroto.support.SupportRepository
import com.ralroto.ralroto.transactions.TransactionsRepository
import org.koin.dsl.module

/**
 * The order of the single entries does not matter, because Koin resolves dependencies when an
 * instance is requested, not in declaration order.
 */
val repositoryModule = module {
    single { LogoutRepository(get()) }
    single { AuthRepository(get(), get()) }
    single { StoriesRepository(get()) }
    single { CardsRepository(get()) }
    single { TransactionsRepository(get()) }
    // FlagsRepository takes no arguments, so it needs nothing from the container; UpdateRepository
    // below is the same.
    single { FlagsRepository() }
    single { CountryRepository(get()) }
    single { RegistrationRepository(get()) }
    single { CreatePinRepository(get()) }
    // Each get() resolves by the inferred parameter type, so two parameters of the same type would
    // receive the same definition.
    single { InputPinCodeRepository(get(), get(), get()) }
    single { ProfileRepository(get()) }
    single { BiometricRepository(get(), get(), get()) }
    single { RatesRepository(get()) }
    single { SuggestionAmountRepository(get()) }
    single { CommissionRepository(get()) }
    single { SupportRepository(get()) }
    single { InitAppRepository(get()) }
    single { DeviceRepository(get()) }
    single { UpdateRepository() }
}
