/*
 * Exposes a preferences flow as a Boolean flow; each collect re-collects the source and maps every
 * snapshot through SoundEnabledMapCollector.
 */
package com.zalrovo.hangul.data.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SoundEnabledMapFlow(private val flow: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(
            SoundEnabledMapCollector(
            collector
            )
        )
    }
}
