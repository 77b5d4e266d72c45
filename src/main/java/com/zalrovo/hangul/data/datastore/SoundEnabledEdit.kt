/*
 * Records in a mutable preferences edit whether sound is turned on.
 */
package com.zalrovo.hangul.data.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal fun setSoundEnabled(preferences: MutablePreferences, enabled: Boolean) {
    preferences[UserPreferencesManager.KEY_SOUND_ENABLED] = enabled
}
