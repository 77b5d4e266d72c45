/*
 * Emits whether the lockscreen setting is on for each preferences snapshot, treating an unset key
 * as false.
 */
package com.zalrovo.hangul.data.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class LockscreenEnabledMapCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[UserPreferencesManager.KEY_LOCKSCREEN_ENABLED] ?: false)
    }
}
