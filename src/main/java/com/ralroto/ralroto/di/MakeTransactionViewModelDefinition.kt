package com.ralroto.ralroto.di

import com.ralroto.ralroto.maketransaction.MakeTransactionViewModel
import com.ralroto.ralroto.transactions.TransactionsRepository

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition of [MakeTransactionViewModel].
 *
 * Resolves the constructor dependencies from the receiving scope.
 */
internal val MakeTransactionViewModelDefinition: Scope.(
    DefinitionParameters,
) -> MakeTransactionViewModel = {
    MakeTransactionViewModel(get<TransactionsRepository>())
}
