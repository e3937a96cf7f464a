package com.ralroto.ralroto.di

import com.ralroto.ralroto.cards.CardsRepository
import com.ralroto.ralroto.cards.confirm_card.ConfirmCardViewModel
import com.ralroto.ralroto.core.StringsProvider

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition of [ConfirmCardViewModel].
 *
 * Resolves the constructor dependencies from the receiving scope.
 */
internal val ConfirmCardViewModelDefinition: Scope.(
    DefinitionParameters,
) -> ConfirmCardViewModel = {
    ConfirmCardViewModel(
        get<CardsRepository>(),
        get<StringsProvider>(),
    )
}
