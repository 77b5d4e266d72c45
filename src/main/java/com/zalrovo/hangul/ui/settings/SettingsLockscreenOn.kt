/*
 * Saves the lockscreen preference as on, then shows the word notification, the same steps as
 * permissionLockscreenOn.
 */
package com.zalrovo.hangul.ui.settings

import android.content.Context
import com.zalrovo.hangul.data.datastore.UserPreferencesManager
import com.zalrovo.hangul.service.WordNotificationManager

internal suspend fun settingsLockscreenOn(prefs: UserPreferencesManager, context: Context) {
    prefs.setLockscreenEnabled(true)
    WordNotificationManager.showWordNotification(context)
}
