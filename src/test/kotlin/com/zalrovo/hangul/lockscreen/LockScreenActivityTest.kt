/*
 * Launches LockScreenActivity directly and checks that it shows a word and that its play button
 * starts MainActivity and finishes itself. Any word from the bundled data/words.json or 일석이조 is
 * accepted, so the test does not depend on which word is chosen. The empty compose rule only finds
 * and clicks nodes in the activity ActivityScenario started.
 */
package com.zalrovo.hangul.lockscreen

import android.app.Application
import android.app.KeyguardManager
import android.content.ComponentName
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zalrovo.hangul.MainActivity
import com.zalrovo.hangul.data.model.KoreanWord
import com.zalrovo.hangul.ui.lockscreen.LockScreenActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LockScreenActivityTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun showsAWordAndItsPlayButtonOpensTheGame() {
        val app: Application = ApplicationProvider.getApplicationContext()
        // The card is shown over a locked screen (and Robolectric needs a locked keyguard to take no dismiss callback).
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        val scenario = ActivityScenario.launch(LockScreenActivity::class.java)
        val words: List<KoreanWord> = Gson().fromJson(
            app.assets.open("data/words.json").reader().readText(),
            object : TypeToken<List<KoreanWord>>() {}.type
        )
        // Waits up to 10 s until some node's text equals one of the candidate words.
        rule.waitUntil(10_000) {
            (words.map { it.word } + "일석이조").any { rule.onAllNodes(hasText(it)).fetchSemanticsNodes().isNotEmpty() }
        }
        rule.onNodeWithText("이 단어로 퍼즐 풀러가기").performClick()
        scenario.onActivity { activity ->
            assertEquals(ComponentName(activity, MainActivity::class.java), shadowOf(activity).nextStartedActivity.component)
            // isFinishing shows the activity called finish after starting the game.
            assertTrue(activity.isFinishing)
        }
    }
}
