/*
 * Passes the checked flag to the preferences manager as the vibration setting.
 */
package com.zalrovo.hangul.ui.settings

import com.zalrovo.hangul.data.datastore.UserPreferencesManager

internal suspend fun updateVibrationEnabled(prefs: UserPreferencesManager, isChecked: Boolean) {
    prefs.setVibrationEnabled(isChecked)
}
