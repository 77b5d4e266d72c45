package com.zalrovo.hangul.data.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal fun setStageCleared(preferences: MutablePreferences, clearedStage: Int) {
    val currentStage = preferences[UserPreferencesManager.KEY_CURRENT_STAGE] ?: 1
    // Only advance when the cleared stage is the current one or beyond.
    if (clearedStage >= currentStage) {
        // Current 3, clearing 3 stores 4; replaying stage 1 leaves 3 unchanged.
        preferences[UserPreferencesManager.KEY_CURRENT_STAGE] = clearedStage + 1
    }
}
