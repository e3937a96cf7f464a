/*
 * Builds a MainViewModel for Koin from six scope lookups, the most in these definitions: the
 * strings, transactions, cards, stories, profile and app-initialisation repositories, fetched in
 * constructor order. Each lookup passes a null qualifier and no parameters, so every type needs an
 * unqualified binding, or resolution throws.
 */
package com.ralroto.ralroto.di

import com.ralroto.ralroto.cards.CardsRepository
import com.ralroto.ralroto.core.StringsProvider
import com.ralroto.ralroto.main.InitAppRepository
import com.ralroto.ralroto.main.MainViewModel
import com.ralroto.ralroto.profile.ProfileRepository
import com.ralroto.ralroto.stories.StoriesRepository
import com.ralroto.ralroto.transactions.TransactionsRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

@Suppress("ObjectPropertyNaming")
internal val MainViewModelDefinition: Function2<Scope, DefinitionParameters, MainViewModel> = {
  scope: Scope, it: DefinitionParameters ->
    MainViewModel(
        scope.get<StringsProvider>(null, null),
        scope.get<TransactionsRepository>(null, null),
        scope.get<CardsRepository>(null, null),
        scope.get<StoriesRepository>(null, null),
        scope.get<ProfileRepository>(null, null),
        scope.get<InitAppRepository>(null, null),
      )
}
