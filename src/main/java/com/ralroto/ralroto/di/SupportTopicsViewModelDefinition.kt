/*
 * Koin factory for SupportTopicsViewModel that fetches StringsProvider and SupportRepository from
 * the scope, in constructor order, and wraps them in a new view model each time it runs.
 */
package com.ralroto.ralroto.di

import com.ralroto.ralroto.core.StringsProvider
import com.ralroto.ralroto.support.SupportRepository
import com.ralroto.ralroto.support.SupportTopicsViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

@Suppress("ObjectPropertyNaming")
internal val SupportTopicsViewModelDefinition: Function2<Scope, DefinitionParameters,
    SupportTopicsViewModel> = {
  scope: Scope, it: DefinitionParameters ->
    SupportTopicsViewModel(
        scope.get<StringsProvider>(null, null),
        scope.get<SupportRepository>(null, null),
      )
}
