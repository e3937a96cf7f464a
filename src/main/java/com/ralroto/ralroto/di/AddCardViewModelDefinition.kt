package com.ralroto.ralroto.di

import com.ralroto.ralroto.cards.CardsRepository
import com.ralroto.ralroto.cards.add.AddCardViewModel
import com.ralroto.ralroto.core.StringsProvider
import com.ralroto.ralroto.profile.ProfileRepository

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition of [AddCardViewModel].
 *
 * Resolves the constructor dependencies from the receiving scope.
 */
internal val AddCardViewModelDefinition: Scope.(
    DefinitionParameters,
) -> AddCardViewModel = {
    AddCardViewModel(
        get<CardsRepository>(),
        get<ProfileRepository>(),
        get<StringsProvider>(),
    )
}
