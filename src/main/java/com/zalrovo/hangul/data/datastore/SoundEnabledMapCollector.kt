/*
 * Emits the sound setting for each preferences snapshot; unlike the lockscreen setting, an unset
 * key counts as true.
 */
package com.zalrovo.hangul.data.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class SoundEnabledMapCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[UserPreferencesManager.KEY_SOUND_ENABLED] ?: true)
    }
}
