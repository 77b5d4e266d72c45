/*
 * Handles a failed preferences flow by emitting empty preferences, so downstream key lookups see
 * null and the error is dropped.
 */
package com.zalrovo.hangul.data.datastore

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import kotlinx.coroutines.flow.FlowCollector

private suspend inline fun FlowCollector<Preferences>.gameModeFlowCatch(@Suppress("UNUSED_PARAMETER") e: Throwable) {
    emit(emptyPreferences())
}
