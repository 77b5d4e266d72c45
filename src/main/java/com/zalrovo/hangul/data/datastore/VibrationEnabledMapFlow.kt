/*
 * Exposes a Preferences flow as a flow of the vibration setting; each collect call collects
 * upstream anew through a fresh mapping collector.
 */
package com.zalrovo.hangul.data.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 진동 설정 상태
 */
internal class VibrationEnabledMapFlow(
    private val upstream: Flow<Preferences>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(VibrationEnabledMapCollector(collector))
    }
}
