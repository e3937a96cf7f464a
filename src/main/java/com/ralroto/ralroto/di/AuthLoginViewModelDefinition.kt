package com.ralroto.ralroto.di

import com.ralroto.ralroto.authlogin.AuthLoginViewModel
import com.ralroto.ralroto.data.repository.AuthRepository
import com.ralroto.ralroto.data.repository.FlagsRepository

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition of [AuthLoginViewModel].
 *
 * Resolves the constructor dependencies from the receiving scope.
 */
internal val AuthLoginViewModelDefinition: Scope.(
    DefinitionParameters,
) -> AuthLoginViewModel = {
    AuthLoginViewModel(get<AuthRepository>(), get<FlagsRepository>())
}
