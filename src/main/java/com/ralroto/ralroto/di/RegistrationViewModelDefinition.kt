/*
 * Tells Koin how to build a RegistrationViewModel: the lambda looks up the RegistrationRepository
 * in the supplied scope and passes it to a newly created view model.
 */
package com.ralroto.ralroto.di

import com.ralroto.ralroto.registration.RegistrationRepository
import com.ralroto.ralroto.registration.RegistrationViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

@Suppress("ObjectPropertyNaming")
internal val RegistrationViewModelDefinition: Function2<Scope, DefinitionParameters,
    RegistrationViewModel> = {
  scope: Scope, it: DefinitionParameters ->
    RegistrationViewModel(
        scope.get<RegistrationRepository>(null, null),
      )
}
