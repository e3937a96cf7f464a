/*
 * Builds a SupportViewModel for Koin from three unqualified scope lookups, StringsProvider,
 * SupportRepository and ProfileRepository, in constructor order; each call yields a new view
 * model.
 */
package com.ralroto.ralroto.di

import com.ralroto.ralroto.core.StringsProvider
import com.ralroto.ralroto.profile.ProfileRepository
import com.ralroto.ralroto.support.SupportRepository
import com.ralroto.ralroto.support.SupportViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * The suppression stops the lint check flagging the capitalised property name.
 */
@Suppress("ObjectPropertyNaming")
internal val SupportViewModelDefinition: Function2<Scope, DefinitionParameters, SupportViewModel> = {
  scope: Scope, it: DefinitionParameters ->
    SupportViewModel(
        scope.get<StringsProvider>(null, null),
        scope.get<SupportRepository>(null, null),
        scope.get<ProfileRepository>(null, null),
      )
}
