/*
 * Exposes a preferences flow as a Boolean flow; every collect re-collects the source and passes
 * each snapshot through LockscreenEnabledMapCollector.
 */
package com.zalrovo.hangul.data.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LockscreenEnabledMapFlow(private val flow: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(
            LockscreenEnabledMapCollector(
            collector
            )
        )
    }
}
