package com.ralroto.ralroto.di

import com.ralroto.ralroto.choosecards.ChooseCardsViewModel
import com.ralroto.ralroto.choosecards.CommissionRepository
import com.ralroto.ralroto.choosecards.SuggestionAmountRepository
import com.ralroto.ralroto.core.StringsProvider
import com.ralroto.ralroto.rates.RatesRepository
import com.ralroto.ralroto.transactions.TransactionsRepository

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition of [ChooseCardsViewModel].
 *
 * Resolves the constructor dependencies from the receiving scope.
 */
internal val ChooseCardsViewModelDefinition: Scope.(
    DefinitionParameters,
) -> ChooseCardsViewModel = {
    ChooseCardsViewModel(
        get<SuggestionAmountRepository>(),
        get<CommissionRepository>(),
        get<TransactionsRepository>(),
        get<RatesRepository>(),
        get<StringsProvider>(),
    )
}
