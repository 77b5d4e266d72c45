/*
 * Turns each Preferences snapshot into the vibration setting and passes it downstream; an unset
 * key counts as enabled.
 */
package com.zalrovo.hangul.data.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class VibrationEnabledMapCollector<T>(
    private val downstream: FlowCollector<Boolean>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The cast fails at runtime if upstream emits anything but Preferences.
        val preferences = value as Preferences
        val enabled = preferences[UserPreferencesManager.KEY_VIBRATION_ENABLED] ?: true
        downstream.emit(enabled)
    }
}
