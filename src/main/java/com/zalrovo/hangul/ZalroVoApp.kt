/*
 * Performs process-wide startup: ads and sound are initialized on the main thread, then a
 * background coroutine seeds the default words and posts a word notification only when the
 * lockscreen preference is enabled.
 */
package com.zalrovo.hangul

import android.app.Application
import com.zalrovo.hangul.ads.AdMobManager
import com.zalrovo.hangul.data.datastore.UserPreferencesManager
import com.zalrovo.hangul.data.repository.WordRepository
import com.zalrovo.hangul.service.WordNotificationManager
import com.zalrovo.hangul.util.SoundManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class ZalroVoApp : Application() {
    override fun onCreate() {
        super.onCreate()
        AdMobManager.initialize(this)
        
        val prefs = UserPreferencesManager(this)
        SoundManager.init(this, prefs)
        
        // This scope is not tied to any lifecycle, so the work runs once per process start and is
        // not cancelled with the activity.
        CoroutineScope(Dispatchers.IO).launch {
            val wordRepo = WordRepository(this@ZalroVoApp)
            wordRepo.initDefaultWordsIfNeeded()
            // first() takes just the current stored value; later changes to the setting are not
            // observed here.
            val isNotiEnabled = prefs.lockscreenEnabledFlow.first()
            if (isNotiEnabled) {
                WordNotificationManager.showWordNotification(this@ZalroVoApp)
            }
        }
    }
}
