/*
 * Turns each Preferences snapshot from upstream into the stored interstitial ad counter and passes
 * it downstream, using 0 when the key is unset.
 */
package com.zalrovo.hangul.data.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class InterstitialAdCounterMapCollector<T>(
    private val downstream: FlowCollector<Int>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The cast fails at runtime if upstream emits anything but Preferences.
        val preferences = value as Preferences
        val counter = preferences[UserPreferencesManager.KEY_INTERSTITIAL_AD_COUNTER] ?: 0
        downstream.emit(counter)
    }
}
