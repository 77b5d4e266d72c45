/*
 * Wraps a preferences flow as a GameMode flow; each collect subscribes to the source and maps
 * every snapshot through GameModeMapCollector.
 */
package com.zalrovo.hangul.data.datastore

import androidx.datastore.preferences.core.Preferences
import com.zalrovo.hangul.data.model.GameMode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class GameModeMapFlow(private val flow: Flow<Preferences>) : Flow<GameMode> {
    override suspend fun collect(collector: FlowCollector<GameMode>) {
        flow.collect(
            GameModeMapCollector(
            collector
            )
        )
    }
}
