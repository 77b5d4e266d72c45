/*
 * Saves the lockscreen preference as off, then cancels the word notification so none remains
 * showing.
 */
package com.zalrovo.hangul.ui.settings

import android.content.Context
import com.zalrovo.hangul.data.datastore.UserPreferencesManager
import com.zalrovo.hangul.service.WordNotificationManager

internal suspend fun settingsLockscreenOff(prefs: UserPreferencesManager, context: Context) {
    prefs.setLockscreenEnabled(false)
    WordNotificationManager.cancelWordNotification(context)
}
