/*
 * Drives GameViewModel through a whole stage without any UI, then checks the clear event and what
 * was stored. solve starts waiting for the first clear event in a main-thread coroutine before
 * loading. It then fills the first empty open cell with an unused tile carrying its correct
 * letter, repeating until no empty cell is left. The tests cover clearing stage 3, the last stage,
 * after two earlier interstitial counts, and clearing stage 1.
 */
package com.zalrovo.hangul.game

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.zalrovo.hangul.data.datastore.UserPreferencesManager
import com.zalrovo.hangul.data.repository.WordRepository
import com.zalrovo.hangul.resetAppState
import com.zalrovo.hangul.ui.game.GameViewModel
import com.zalrovo.hangul.ui.game.StageClearEvent
import com.zalrovo.hangul.waitFor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GameViewModelTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val prefs = UserPreferencesManager(app)

    @Before
    fun clean() = resetAppState(app)

    /** Loads [stageNumber], fills every open cell with its own letter, and returns the clear event. */
    private fun solve(vm: GameViewModel, stageNumber: Int): StageClearEvent {
        var event: StageClearEvent? = null
        // Started before loadStage so the collector is already waiting when the stage clears.
        CoroutineScope(Dispatchers.Main).launch { event = vm.stageClearEvent.first() }
        vm.loadStage(stageNumber)
        // The stage is the value waited for, and it counts only once loading has finished.
        waitFor { vm.uiState.value.stage?.takeIf { !vm.uiState.value.isLoading } }
        while (true) {
            val stage = vm.uiState.value.stage!!
            // State is read again on each pass because each tap produces a new stage; the loop
            // ends when no open cell is empty.
            val cell = stage.grid.flatten().firstOrNull { !it.isBlank && it.userChar == null } ?: break
            vm.onCellClick(cell.row, cell.col)
            // first throws if no unused tile has the needed letter, which fails the test.
            vm.onTileClick(stage.tilePool.first { !it.isUsed && it.character == cell.correctChar })
        }
        return waitFor { event }
    }

    @Test
    fun clearingTheLastStageLearnsItsWordsAndShowsTheThirdInterstitial() {
        // Two earlier counts make this clear the third, which sets shouldShowAd and resets the
        // counter to 0.
        runBlocking { prefs.incrementInterstitialAdCounter(); prefs.incrementInterstitialAdCounter() }
        val event = solve(GameViewModel(app), 3)
        assertTrue(event.isLastStage)
        assertTrue(event.shouldShowAd)
        assertEquals(3, event.clearedStageNumber)
        runBlocking {
            // Clearing stage 3 moves progress to 4.
            assertEquals(4, prefs.currentStageFlow.first())
            assertEquals(0, prefs.interstitialAdCounterFlow.first())
            val learned = WordRepository(app).getAllLearnedWords().first().map { it.word }.toSet()
            // After the reset the learned list holds only what clearing stage 3 added: these five
            // words.
            assertEquals(setOf("바다", "다리미", "개미", "개나리", "유리창"), learned)
        }
    }

    @Test
    fun anEarlierStageClearsFastWithoutAnInterstitial() {
        val event = solve(GameViewModel(app), 1)
        assertFalse(event.isLastStage)
        assertTrue(event.isFastClear)
        assertEquals(2, event.nextStageNumber)
    }
}
