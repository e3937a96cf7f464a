/*
 * Koin definition for EditFavoriteTransactionsViewModel: the lambda receives the resolving scope
 * and returns a new view model holding the TransactionsRepository found there.
 */
package com.ralroto.ralroto.di

import com.ralroto.ralroto.transactions.TransactionsRepository
import com.ralroto.ralroto.transactions.edit.EditFavoriteTransactionsViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * The suppression permits the PascalCase property name.
 */
@Suppress("ObjectPropertyNaming")
internal val EditFavoriteTransactionsViewModelDefinition: Function2<Scope, DefinitionParameters,
    EditFavoriteTransactionsViewModel> = {
  scope: Scope, it: DefinitionParameters ->
    EditFavoriteTransactionsViewModel(
        scope.get<TransactionsRepository>(null, null),
      )
}
