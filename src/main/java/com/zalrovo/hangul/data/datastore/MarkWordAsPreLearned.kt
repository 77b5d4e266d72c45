/*
 * Adds a word ID to the stored set of pre-learned words.
 */
package com.zalrovo.hangul.data.datastore

import androidx.datastore.preferences.core.MutablePreferences

private suspend fun MutablePreferences.markWordAsPreLearned(wordId: String) {
    // A missing set starts empty, and adding an ID that is already present leaves the set
    // unchanged.
    val currentWords = get(UserPreferencesManager.KEY_PRE_LEARNED_WORDS)?.toMutableSet() ?: mutableSetOf()
    currentWords.add(wordId)
    set(UserPreferencesManager.KEY_PRE_LEARNED_WORDS, currentWords)
}
