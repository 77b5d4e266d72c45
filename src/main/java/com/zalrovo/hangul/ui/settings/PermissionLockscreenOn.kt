/*
 * Saves the lockscreen preference as on, then shows the word notification once that save has
 * returned.
 */
package com.zalrovo.hangul.ui.settings

import android.content.Context
import com.zalrovo.hangul.data.datastore.UserPreferencesManager
import com.zalrovo.hangul.service.WordNotificationManager

internal suspend fun permissionLockscreenOn(prefs: UserPreferencesManager, context: Context) {
    prefs.setLockscreenEnabled(true)
    WordNotificationManager.showWordNotification(context)
}
