/*
 * Koin factory for ReceiverCountryViewModel that resolves nothing from the scope and calls the
 * no-argument constructor on each invocation.
 */
package com.ralroto.ralroto.di

import com.ralroto.ralroto.receivercountry.ReceiverCountryViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

@Suppress("ObjectPropertyNaming")
internal val ReceiverCountryViewModelDefinition: Function2<Scope, DefinitionParameters,
    ReceiverCountryViewModel> = { scope: Scope, it: DefinitionParameters ->
    ReceiverCountryViewModel(
        )
}
