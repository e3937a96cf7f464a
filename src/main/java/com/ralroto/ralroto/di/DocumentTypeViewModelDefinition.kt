/*
 * Creates a DocumentTypeViewModel whenever Koin invokes this lambda, passing it the
 * StringsProvider from the scope; Koin throws if no such binding exists.
 */
package com.ralroto.ralroto.di

import com.ralroto.ralroto.cards.documents.DocumentTypeViewModel
import com.ralroto.ralroto.core.StringsProvider
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

@Suppress("ObjectPropertyNaming")
internal val DocumentTypeViewModelDefinition: Function2<Scope, DefinitionParameters, DocumentTypeViewModel> = {
  scope: Scope, it: DefinitionParameters ->
    DocumentTypeViewModel(
        scope.get<StringsProvider>(null, null),
      )
}
