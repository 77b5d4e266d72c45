/*
 * Records in a mutable preferences edit whether vibration is turned on.
 */
package com.zalrovo.hangul.data.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal fun setVibrationEnabled(preferences: MutablePreferences, enabled: Boolean) {
    preferences[UserPreferencesManager.KEY_VIBRATION_ENABLED] = enabled
}
