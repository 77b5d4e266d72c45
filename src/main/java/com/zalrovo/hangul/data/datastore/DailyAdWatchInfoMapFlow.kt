package com.zalrovo.hangul.data.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits a (count, MAX_DAILY_AD_HINTS) pair per preferences update; the manager supplies today's date string for the
 * comparison.
 */
class DailyAdWatchInfoMapFlow(private val flow: Flow<Preferences>, private val manager: UserPreferencesManager) : Flow<Pair<Int, Int>> {
    override suspend fun collect(collector: FlowCollector<Pair<Int, Int>>) {
        flow.collect(
            DailyAdWatchInfoMapCollector(
            collector, manager
            )
        )
    }
}
