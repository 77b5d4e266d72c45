/*
 * Reacts to two broadcasts: the card's next-word action, which advances and reposts the word, and
 * boot completion, which reposts the card only when the lock-screen preference is on. Both hold
 * the broadcast open with goAsync and finish it once the coroutine completes, whether it succeeds
 * or fails. Other actions are ignored.
 */
package com.zalrovo.hangul.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.zalrovo.hangul.data.datastore.UserPreferencesManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class WordNotificationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == WordNotificationManager.ACTION_NEXT_WORD) {
            // showNextWord suspends, so it runs in a coroutine off the main thread; goAsync keeps
            // the broadcast alive until it is done.
            val pending = goAsync()
            CoroutineScope(Dispatchers.IO).launch {
                WordNotificationManager.showNextWord(context)
            }.invokeOnCompletion { pending.finish() }
        } else if (intent.action == Intent.ACTION_BOOT_COMPLETED) {
            val prefs = UserPreferencesManager(context)
            val pending = goAsync()
            CoroutineScope(Dispatchers.IO).launch {
                // first() reads the stored value once instead of collecting later changes.
                val isEnabled = prefs.lockscreenEnabledFlow.first()
                if (isEnabled) {
                    WordNotificationManager.showWordNotification(context)
                }
            }.invokeOnCompletion { pending.finish() }
        }
    }
}
