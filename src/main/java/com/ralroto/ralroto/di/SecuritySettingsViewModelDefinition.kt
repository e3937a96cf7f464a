package com.ralroto.ralroto.di

import android.content.SharedPreferences

import com.ralroto.ralroto.core.repository.BiometricRepository
import com.ralroto.ralroto.settings.security.SecuritySettingsViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition of [SecuritySettingsViewModel].
 *
 * Resolves the constructor dependencies from the receiving scope.
 */
internal val SecuritySettingsViewModelDefinition: Scope.(
    DefinitionParameters,
) -> SecuritySettingsViewModel = {
    SecuritySettingsViewModel(
        get<BiometricRepository>(),
        get<SharedPreferences>(),
    )
}
