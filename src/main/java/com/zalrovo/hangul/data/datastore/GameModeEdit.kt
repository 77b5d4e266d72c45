/*
 * Writes the game mode into a preferences edit, stored as the enum constant's name.
 */
package com.zalrovo.hangul.data.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.zalrovo.hangul.data.model.GameMode

internal fun setGameMode(preferences: MutablePreferences, mode: GameMode) {
    preferences[UserPreferencesManager.KEY_GAME_MODE] = mode.name
}
