/*
 * Exposes a Preferences flow as a flow of the pre-learned word set; each collect call collects
 * upstream anew through a fresh mapping collector.
 */
package com.zalrovo.hangul.data.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 사전 지정 단어 목록
 */
internal class PreLearnedWordsMapFlow(
    private val upstream: Flow<Preferences>
) : Flow<Set<String>> {
    override suspend fun collect(collector: FlowCollector<Set<String>>) {
        upstream.collect(PreLearnedWordsMapCollector(collector))
    }
}
