package com.ralroto.ralroto.di

import com.ralroto.ralroto.core.StringsProvider
import com.ralroto.ralroto.setuptheme.ThemeSetupViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition of [ThemeSetupViewModel].
 *
 * Resolves the constructor dependencies from the receiving scope.
 */
internal val ThemeSetupViewModelDefinition: Scope.(
    DefinitionParameters,
) -> ThemeSetupViewModel = {
    ThemeSetupViewModel(get<StringsProvider>())
}
