package com.zalrovo.hangul.data.datastore

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import kotlinx.coroutines.flow.FlowCollector

// Falls back to empty preferences when reading the store fails.
internal suspend fun FlowCollector<Preferences>.soundEnabledOnError(cause: Throwable) {
    // Any read failure yields empty preferences; sound readers then use their defaults.
    emit(emptyPreferences())
}
