package com.zalrovo.hangul.data.datastore

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import kotlinx.coroutines.flow.FlowCollector

// Falls back to empty preferences when reading the store fails.
internal suspend fun FlowCollector<Preferences>.preLearnedWordsOnError(cause: Throwable) {
    // Any throwable becomes empty preferences, so readers fall back to their defaults.
    emit(emptyPreferences())
}
