/*
 * Supplies Koin with a factory for ChooseTransactionIconViewModel, where each call constructs a
 * fresh view model wired to the TransactionsRepository that the calling scope resolves.
 */
package com.ralroto.ralroto.di

import com.ralroto.ralroto.transactions.TransactionsRepository
import com.ralroto.ralroto.transactions.choose_icon.ChooseTransactionIconViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

@Suppress("ObjectPropertyNaming")
internal val ChooseTransactionIconViewModelDefinition: Function2<Scope, DefinitionParameters,
    ChooseTransactionIconViewModel> = {
  scope: Scope, it: DefinitionParameters ->
    ChooseTransactionIconViewModel(
        scope.get<TransactionsRepository>(null, null),
      )
}
