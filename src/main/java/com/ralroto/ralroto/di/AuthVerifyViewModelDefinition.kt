/*
 * Builds an AuthVerifyViewModel for Koin: each time the lambda runs it creates a new view model
 * holding the AuthRepository that the scope resolves.
 */
package com.ralroto.ralroto.di

import com.ralroto.ralroto.authverify.AuthVerifyViewModel
import com.ralroto.ralroto.data.repository.AuthRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

@Suppress("ObjectPropertyNaming")
internal val AuthVerifyViewModelDefinition: Function2<Scope, DefinitionParameters,
    AuthVerifyViewModel> = {
  scope: Scope, it: DefinitionParameters ->
    AuthVerifyViewModel(
        scope.get<AuthRepository>(null, null),
      )
}
