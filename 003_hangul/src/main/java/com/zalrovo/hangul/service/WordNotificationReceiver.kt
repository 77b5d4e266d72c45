package com.zalrovo.hangul.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.zalrovo.hangul.data.datastore.UserPreferencesManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class WordNotificationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Any other action is ignored.
        when (intent.action) {
            WordNotificationManager.ACTION_NEXT_WORD -> {
                // onReceive runs on the main thread, so the word lookup moves to an IO coroutine;
                // goAsync keeps the broadcast alive until it is done.
                val pending = goAsync()
                CoroutineScope(Dispatchers.IO).launch { showNextWord(context) }.invokeOnCompletion { pending.finish() }
            }
            Intent.ACTION_BOOT_COMPLETED -> {
                val prefs = UserPreferencesManager(context)
                val pending = goAsync()
                CoroutineScope(Dispatchers.IO).launch { restoreOnBoot(prefs, context) }.invokeOnCompletion { pending.finish() }
            }
        }
    }
}
