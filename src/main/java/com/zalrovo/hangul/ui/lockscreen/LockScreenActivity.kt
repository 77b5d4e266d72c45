/*
 * Shows a word over the lock screen. onCreate lets the window appear while locked and turns the
 * screen on, then starts a background load of one word. It then sets Compose content that first
 * gets a null word and later the loaded or fallback word through a shared state holder. Dismissing
 * finishes the activity, and starting the game opens MainActivity before finishing.
 */
package com.zalrovo.hangul.ui.lockscreen

import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.lifecycleScope
import com.zalrovo.hangul.MainActivity
import com.zalrovo.hangul.data.local.AppDatabase
import com.zalrovo.hangul.data.model.KoreanWord
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LockScreenActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 1. 화면 켜기 및 잠금화면 위로 띄우기 설정
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // From API 27 on, activity methods take the place of the window flags in the else
            // branch.
            setShowWhenLocked(true)
            setTurnScreenOn(true)
            val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            keyguardManager.requestDismissKeyguard(this, null)
        } else {
            window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
            )
        }

        // 화면에 표시할 단어 상태
        var word by mutableStateOf<KoreanWord?>(null)

        // 2. 단어 로딩
        lifecycleScope.launch {
            // The query runs on the IO dispatcher so it doesn't block the main thread, and the
            // assignment after withContext runs back on lifecycleScope's main dispatcher.
            val randomWord = withContext(Dispatchers.IO) {
                val db = AppDatabase.getInstance(this@LockScreenActivity)
                // randomOrNull returns null for an empty result, which selects the fallback word
                // below.
                db.wordDao().getWordsForPreLearning(3).randomOrNull()
            }
            word = randomWord?.let {
                KoreanWord(it.id, it.word, it.meaning, it.category, it.difficulty)
            } ?: run {
                // Fallback word with id "def", used when the query returns no rows.
                KoreanWord("def", "일석이조", "돌 하나로 새 두 마리를 잡는다는 사자성어.", "사자성어", 1)
            }
        }

        setContent {
            LockScreenContent(
                word = word,
                onDismiss = { finish() },
                onStartGame = {
                    val intent = Intent(this, MainActivity::class.java).apply {
                        // CLEAR_TOP brings an existing MainActivity to the front and removes the
                        // activities above it in that task.
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    }
                    startActivity(intent)
                    finish()
                }
            )
        }
    }
}
