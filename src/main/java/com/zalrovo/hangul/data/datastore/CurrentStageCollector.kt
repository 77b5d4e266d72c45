/*
 * Turns each incoming Preferences snapshot into its current stage number for the wrapped
 * collector.
 */
package com.zalrovo.hangul.data.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class CurrentStageCollector<T>(
    private val downstream: FlowCollector<Int>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val preferences = value as Preferences
        // An unset stage key reads as stage 1.
        val stage = preferences[UserPreferencesManager.KEY_CURRENT_STAGE] ?: 1
        downstream.emit(stage)
    }
}
