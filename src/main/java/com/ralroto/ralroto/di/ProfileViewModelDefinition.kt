package com.ralroto.ralroto.di

import com.ralroto.ralroto.core.StringsProvider
import com.ralroto.ralroto.profile.ProfileRepository
import com.ralroto.ralroto.profile.ProfileViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition of [ProfileViewModel].
 *
 * Resolves the constructor dependencies from the receiving scope.
 */
internal val ProfileViewModelDefinition: Scope.(
    DefinitionParameters,
) -> ProfileViewModel = {
    ProfileViewModel(get<StringsProvider>(), get<ProfileRepository>())
}
