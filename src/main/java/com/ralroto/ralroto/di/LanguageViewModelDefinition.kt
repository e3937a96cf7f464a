package com.ralroto.ralroto.di

import com.ralroto.ralroto.core.StringsProvider
import com.ralroto.ralroto.data.repository.FlagsRepository
import com.ralroto.ralroto.language.LanguageViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition of [LanguageViewModel].
 *
 * Resolves the constructor dependencies from the receiving scope.
 */
internal val LanguageViewModelDefinition: Scope.(
    DefinitionParameters,
) -> LanguageViewModel = {
    LanguageViewModel(get<StringsProvider>(), get<FlagsRepository>())
}
