/*
 * Maps each preferences snapshot to a pair of today's ad watch count and the daily hint limit,
 * then forwards that pair to the downstream collector.
 */
package com.zalrovo.hangul.data.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class DailyAdWatchInfoMapCollector(private val collector: FlowCollector<Pair<Int, Int>>, private val manager: UserPreferencesManager) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val today = manager.getTodayDateString()
        val lastDate = value[UserPreferencesManager.KEY_LAST_AD_DATE] ?: ""
        // Only a stored date equal to today keeps the stored count (0 if absent); any other date
        // yields 0.
        val count = if (lastDate == today) (value[UserPreferencesManager.KEY_DAILY_AD_WATCH_COUNT] ?: 0) else 0
        collector.emit(
            Pair(count, UserPreferencesManager.MAX_DAILY_AD_HINTS)
        )
    }
}
