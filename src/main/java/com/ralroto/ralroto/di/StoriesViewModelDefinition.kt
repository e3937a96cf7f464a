/*
 * Creates StoriesViewModel instances for Koin, resolving StoriesRepository and then
 * StringsProvider from the scope in constructor order; swapping the two lookups would not compile,
 * since the types differ.
 */
package com.ralroto.ralroto.di

import com.ralroto.ralroto.core.StringsProvider
import com.ralroto.ralroto.stories.StoriesRepository
import com.ralroto.ralroto.stories.StoriesViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

@Suppress("ObjectPropertyNaming")
internal val StoriesViewModelDefinition: Function2<Scope, DefinitionParameters,
    StoriesViewModel> = {
  scope: Scope, it: DefinitionParameters ->
    StoriesViewModel(
        scope.get<StoriesRepository>(null, null),
        scope.get<StringsProvider>(null, null),
      )
}
