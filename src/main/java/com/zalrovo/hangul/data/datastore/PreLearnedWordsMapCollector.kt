/*
 * Turns each Preferences snapshot into the stored set of pre-learned words and passes it
 * downstream, using an empty set when the key is unset.
 */
package com.zalrovo.hangul.data.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class PreLearnedWordsMapCollector<T>(
    private val downstream: FlowCollector<Set<String>>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The cast fails at runtime if upstream emits anything but Preferences.
        val preferences = value as Preferences
        val words = preferences[UserPreferencesManager.KEY_PRE_LEARNED_WORDS] ?: emptySet()
        downstream.emit(words)
    }
}
