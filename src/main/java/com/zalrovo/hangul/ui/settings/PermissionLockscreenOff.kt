/*
 * Only clears the lockscreen preference; no notification is cancelled here.
 */
package com.zalrovo.hangul.ui.settings

import com.zalrovo.hangul.data.datastore.UserPreferencesManager

internal suspend fun permissionLockscreenOff(prefs: UserPreferencesManager) {
    prefs.setLockscreenEnabled(false)
}
