/*
 * Drives MainActivity's Compose screens on a 360 by 720 dp screen: lobby, stage selection, restart
 * dialog, vocabulary, settings, background music and the hint ad. Each test resets app state
 * first. Some tests write preferences or words directly through UserPreferencesManager or
 * WordRepository and check that the screens show them. Others click through the UI and read the
 * stored values back. Every check waits through waitForText or waitFor instead of asserting at
 * once.
 */
package com.zalrovo.hangul.ui

import android.app.NotificationManager
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.zalrovo.hangul.MainActivity
import com.zalrovo.hangul.R
import com.zalrovo.hangul.data.datastore.UserPreferencesManager
import com.zalrovo.hangul.data.repository.WordRepository
import com.zalrovo.hangul.resetAppState
import com.zalrovo.hangul.waitForText
import com.zalrovo.hangul.service.WordNotificationManager
import com.zalrovo.hangul.waitFor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class MainScreensTest {
    // The app's own composition scopes resume on the main thread; the test rule's default would not.
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>(effectContext = Dispatchers.Main)
    /**
     * Lazy, so rule.activity is first read inside a test, after the rule has launched the
     * activity.
     */
    private val prefs by lazy { UserPreferencesManager(rule.activity) }

    @Before
    fun clean() = resetAppState(rule.activity)

    @Test
    fun lobbyShowsStoredProgressAndStartsThatStage() {
        // With stage 1 stored as cleared, the lobby's start button should name stage 2.
        runBlocking { prefs.setStageCleared(1) }
        rule.waitForText("2단계 시작하기")
        // The test expects 3 hints after the reset; lobbyAdButtonGrantsOneHint starts from the
        // same count.
        rule.onNodeWithText("💡 보유 힌트 3개").assertExists()
        rule.onNodeWithText("2단계 시작하기").performClick()
        rule.waitForText("스테이지 2")
    }

    @Test
    fun restartConfirmOpensStageOne() {
        runBlocking { prefs.setStageCleared(2) }
        rule.waitForText("3단계 시작하기")
        rule.onNodeWithText("새로 시작").performClick()
        // Two nodes read 새로 시작, the lobby button and the dialog's confirm; matching only inside a
        // dialog picks the confirm.
        rule.onNode(hasText("새로 시작") and hasAnyAncestor(isDialog())).performClick()
        rule.waitForText("스테이지 1")
        // The current stage is checked in the stored preference as well as on screen: after
        // restart it is 1, although stage 2 had been cleared.
        assertEquals(1, runBlocking { prefs.currentStageFlow.first() })
        rule.onNodeWithText("←").performClick()
        // Back in the lobby, the start button now offers stage 1 instead of stage 3.
        rule.waitForText("1단계 시작하기")
    }

    @Test
    fun stageSelectionOpensUnlockedStagesOnly() {
        rule.waitForText("1단계 시작하기")
        rule.onNodeWithText("스테이지 선택").performClick()
        rule.waitForText("3단계 집과 마당")
        rule.onNodeWithText("3단계 집과 마당").performClick()
        // Lets any navigation from the click settle, so the check that follows can show that
        // locked stage 3 did not open.
        rule.waitForIdle()
        rule.onNodeWithText("스테이지 3").assertDoesNotExist()
        // Stage 1 is open on a fresh state, so its entry must lead to the puzzle.
        rule.onNodeWithText("1단계 자연과 사람").performClick()
        rule.waitForText("스테이지 1")
    }

    @Test
    fun vocabularyListsALearnedWord() {
        // The word is written straight to the repository, then looked for in the list with its
        // label in brackets.
        runBlocking { WordRepository(rule.activity).markWordLearned("사과나무") }
        rule.onNodeWithText("단어 복습하기 >").performClick()
        rule.waitForText("사과나무 [식물]")
    }

    @Test
    fun settingsStoreSoundAndCancelTheWordNotification() {
        // Posts a card first, so that turning the setting off has a card to cancel.
        runBlocking { WordNotificationManager.showWordNotification(rule.activity) }
        val nm = shadowOf(rule.activity.getSystemService(NotificationManager::class.java))
        rule.onNodeWithContentDescription("설정").performClick()
        rule.waitForText("소리")
        rule.onNodeWithText("소리").performClick()
        // takeIf gives null until the stored sound flag reads false, so the poll keeps going until
        // then.
        waitFor { runBlocking { !prefs.soundEnabledFlow.first() }.takeIf { it } }
        rule.onNodeWithText("잠금화면 단어 알림").performClick()
        // Same pattern: waits until the card with NOTIFICATION_ID is gone.
        waitFor { (nm.getNotification(WordNotificationManager.NOTIFICATION_ID) == null).takeIf { it } }
        assertFalse(runBlocking { prefs.lockscreenEnabledFlow.first() })
    }

    @Test
    fun soundBackOnPlaysTheTrackAskedForWhileOff() {
        val players = mutableListOf<ShadowMediaPlayer>()
        // Every data source gets default media info for the shadow players, and the create
        // listener records the shadow of each new player.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
        // Resource ids of players in the STARTED state; players in any other state drop out.
        fun playing() = players.filter { it.state == ShadowMediaPlayer.State.STARTED }.map { it.sourceResId }
        rule.waitForText("1단계 시작하기")
        rule.onNodeWithText("1단계 시작하기").performClick()
        // 가로 1 marks the puzzle screen; the test goes there and back so that the lobby is the last
        // screen reached before sound goes off.
        rule.waitForText("가로 1")
        rule.onNodeWithText("←").performClick()
        rule.waitForText("1단계 시작하기")
        waitFor { playing().takeIf { it == listOf(R.raw.bgm_lobby) } }
        // Turning sound off while in the lobby must leave no player started.
        runBlocking { prefs.setSoundEnabled(false) }
        waitFor { playing().takeIf { it.isEmpty() } }
        rule.onNodeWithText("1단계 시작하기").performClick()
        rule.waitForText("가로 1")
        // Sound comes back while the puzzle screen is up, so the one track playing must be a
        // puzzle track, not the lobby one.
        runBlocking { prefs.setSoundEnabled(true) }
        // singleOrNull is null while none or two or more players are started, so this also waits
        // out a leftover lobby player.
        val track = waitFor { playing().singleOrNull() }
        assertTrue("playing $track", track in listOf(R.raw.bgm_puzzle_1, R.raw.bgm_puzzle_2, R.raw.bgm_puzzle_3))
    }

    @Test
    fun lobbyAdButtonGrantsOneHint() {
        rule.waitForText("💡 보유 힌트 3개")
        rule.onNodeWithText("💡 보유 힌트 3개").performClick()
        // One ad adds one hint: the count goes from 3 to 4 both on screen and in the stored value.
        rule.onNodeWithText("광고 보고 힌트 받기").performClick()
        rule.waitForText("💡 보유 힌트 4개")
        assertEquals(4, runBlocking { prefs.hintCountFlow.first() })
    }
}
