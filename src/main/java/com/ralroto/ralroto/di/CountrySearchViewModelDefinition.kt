/*
 * Koin factory lambda that creates a CountrySearchViewModel from two scope lookups,
 * CountryRepository first and FlagsRepository second, in the constructor's parameter order.
 */
package com.ralroto.ralroto.di

import com.ralroto.ralroto.data.repository.FlagsRepository
import com.ralroto.ralroto.searchcountry.CountryRepository
import com.ralroto.ralroto.searchcountry.CountrySearchViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * The null qualifiers pick each type's unqualified binding.
 */
@Suppress("ObjectPropertyNaming")
internal val CountrySearchViewModelDefinition: Function2<Scope, DefinitionParameters,
    CountrySearchViewModel> = {
  scope: Scope, it: DefinitionParameters ->
    CountrySearchViewModel(
        scope.get<CountryRepository>(null, null),
        scope.get<FlagsRepository>(null, null),
      )
}
