package com.ralroto.ralroto.di

import com.ralroto.ralroto.core.StringsProvider
import com.ralroto.ralroto.transactions.TransactionsRepository
import com.ralroto.ralroto.transactions.status.TransactionStatusViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition of [TransactionStatusViewModel].
 *
 * Resolves the constructor dependencies from the receiving scope.
 */
internal val TransactionStatusViewModelDefinition: Scope.(
    DefinitionParameters,
) -> TransactionStatusViewModel = {
    TransactionStatusViewModel(
        get<TransactionsRepository>(),
        get<TransactionsRepository>(),
        get<StringsProvider>(),
    )
}
