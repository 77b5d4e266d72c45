/*
 * Turns each incoming Preferences snapshot into the hint count for the wrapped collector.
 */
package com.zalrovo.hangul.data.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class HintCountCollector<T>(
    private val downstream: FlowCollector<Int>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val preferences = value as Preferences
        // An unset hint key reads as 3 hints.
        val hints = preferences[UserPreferencesManager.KEY_HINT_COUNT] ?: 3
        downstream.emit(hints)
    }
}
