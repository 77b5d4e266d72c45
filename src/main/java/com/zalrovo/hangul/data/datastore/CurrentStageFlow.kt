/*
 * Exposes a Preferences flow as a flow of stage numbers; each collection collects the source anew
 * through a CurrentStageCollector.
 */
package com.zalrovo.hangul.data.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CurrentStageFlow(
    private val source: Flow<Preferences>
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        source.collect(CurrentStageCollector(collector))
    }
}
