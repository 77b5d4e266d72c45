/*
 * Passes the checked flag to the preferences manager as the sound setting.
 */
package com.zalrovo.hangul.ui.settings

import com.zalrovo.hangul.data.datastore.UserPreferencesManager

internal suspend fun updateSoundEnabled(prefs: UserPreferencesManager, isChecked: Boolean) {
    prefs.setSoundEnabled(isChecked)
}
