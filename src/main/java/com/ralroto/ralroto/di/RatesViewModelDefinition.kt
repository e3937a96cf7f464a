package com.ralroto.ralroto.di

import com.ralroto.ralroto.core.StringsProvider
import com.ralroto.ralroto.data.repository.FlagsRepository
import com.ralroto.ralroto.rates.RatesRepository
import com.ralroto.ralroto.rates.RatesViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition of [RatesViewModel].
 *
 * Resolves the constructor dependencies from the receiving scope.
 */
internal val RatesViewModelDefinition: Scope.(
    DefinitionParameters,
) -> RatesViewModel = {
    RatesViewModel(
        get<RatesRepository>(),
        get<FlagsRepository>(),
        get<StringsProvider>(),
    )
}
