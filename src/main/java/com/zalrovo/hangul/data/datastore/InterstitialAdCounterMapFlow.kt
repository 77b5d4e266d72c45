/*
 * Exposes a Preferences flow as a flow of the interstitial ad counter; each collect call collects
 * upstream anew through a fresh mapping collector.
 */
package com.zalrovo.hangul.data.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 전면 광고 카운터
 */
internal class InterstitialAdCounterMapFlow(
    private val upstream: Flow<Preferences>
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(InterstitialAdCounterMapCollector(collector))
    }
}
