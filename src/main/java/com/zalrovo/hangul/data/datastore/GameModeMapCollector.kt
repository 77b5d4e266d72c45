/*
 * Converts each preferences snapshot into a GameMode and forwards it, falling back to EASY when no
 * mode is stored.
 */
package com.zalrovo.hangul.data.datastore

import androidx.datastore.preferences.core.Preferences
import com.zalrovo.hangul.data.model.GameMode
import kotlinx.coroutines.flow.FlowCollector

class GameModeMapCollector(private val collector: FlowCollector<GameMode>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val modeName = value[UserPreferencesManager.KEY_GAME_MODE] ?: GameMode.EASY.name
        // An unknown stored name makes valueOf throw, which is caught so EASY is emitted instead.
        collector.emit(
            try { GameMode.valueOf(modeName) } catch (e: Exception) { GameMode.EASY }
        )
    }
}
