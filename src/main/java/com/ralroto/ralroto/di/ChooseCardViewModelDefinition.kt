package com.ralroto.ralroto.di

import com.ralroto.ralroto.cards.CardsRepository
import com.ralroto.ralroto.cards.choose_card.ChooseCardViewModel
import com.ralroto.ralroto.core.StringsProvider

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition of [ChooseCardViewModel].
 *
 * Resolves the constructor dependencies from the receiving scope.
 */
internal val ChooseCardViewModelDefinition: Scope.(
    DefinitionParameters,
) -> ChooseCardViewModel = {
    ChooseCardViewModel(
        get<CardsRepository>(),
        get<StringsProvider>(),
    )
}
