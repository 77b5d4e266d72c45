/*
 * Records in a mutable preferences edit whether the lockscreen flag is enabled.
 */
package com.zalrovo.hangul.data.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal fun setLockscreenEnabled(preferences: MutablePreferences, enabled: Boolean) {
    preferences[UserPreferencesManager.KEY_LOCKSCREEN_ENABLED] = enabled
}
