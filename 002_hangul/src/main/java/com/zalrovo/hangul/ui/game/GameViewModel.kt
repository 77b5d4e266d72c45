/*
 * A view model for a crossword-style tile puzzle screen. It loads a stage from StageRepository
 * into one immutable GameUiState exposed as a StateFlow, then turns cell taps, tile taps, shuffles
 * and hints into new states through SolveTileUseCase and TilePoolGenerator. A play timer of start,
 * total-paused and pause-start timestamps lives outside that state, so pauseTimer and resumeTimer
 * must pair for elapsed seconds to leave out pauses. A finished stage is saved to preferences and
 * the word repository, then reported once as a StageClearEvent on a SharedFlow. Grid actions
 * return early until loadStage has set a stage, and shuffling also needs the clean template that
 * loadStage stores.
 */
package com.zalrovo.hangul.ui.game

import android.app.Activity
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.zalrovo.hangul.ads.AdMobManager
import com.zalrovo.hangul.data.datastore.UserPreferencesManager
import com.zalrovo.hangul.data.model.CrosswordCell
import com.zalrovo.hangul.data.model.CrosswordClue
import com.zalrovo.hangul.data.model.CrosswordStage
import com.zalrovo.hangul.data.model.Direction
import com.zalrovo.hangul.data.model.TileItem
import com.zalrovo.hangul.data.repository.StageRepository
import com.zalrovo.hangul.data.repository.WordRepository
import com.zalrovo.hangul.domain.engine.TilePoolGenerator
import com.zalrovo.hangul.domain.usecase.SolveTileUseCase
import com.zalrovo.hangul.util.SoundManager
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class GameViewModel(application: Application) : AndroidViewModel(application) {
    private val stageRepo = StageRepository(application)
    private val wordRepo = WordRepository(application)
    /**
     * Holds the hint count, daily ad-watch info, cleared stages and the interstitial counter that
     * this class reads and updates.
     */
    internal val prefs = UserPreferencesManager(application)
    private val solveTileUseCase = SolveTileUseCase()

    private val _uiState = MutableStateFlow(GameUiState())
    val uiState: StateFlow<GameUiState> = _uiState.asStateFlow()

    /**
     * No replay and no extra buffer, so emit suspends until every collector has the event, and an
     * event emitted while nothing collects is dropped.
     */
    private val _stageClearEvent = MutableSharedFlow<StageClearEvent>()
    val stageClearEvent: SharedFlow<StageClearEvent> = _stageClearEvent.asSharedFlow()

    // 타이머 일시정지 로직을 위한 타임스탬프
    private var stageStartTimeMillis: Long = 0L
    /**
     * Sum of finished pauses since the stage started; getEffectiveElapsedSeconds subtracts it from
     * wall time.
     */
    private var totalPausedDurationMillis: Long = 0L
    /**
     * Zero means no pause is open; resumeTimer and getEffectiveElapsedSeconds only count an open
     * pause when this is above zero.
     */
    private var pauseStartTimeMillis: Long = 0L
    private var isTimerPaused: Boolean = false

    /**
     * Unfilled grid from getCleanStageTemplate, used by onShuffleTiles to rebuild the board; while
     * it is null a shuffle does nothing after bumping the ad counter.
     */
    private var cleanTemplateGrid: List<List<CrosswordCell>>? = null

    init {
        stageStartTimeMillis = System.currentTimeMillis()
        viewModelScope.launch {
            // Daily recovery finishes before collecting starts, so the first emission already
            // carries the recovered hint count.
            prefs.checkAndApplyDailyHintRecovery()
            // combine emits once both flows have a value and again each time either one changes.
            prefs.hintCountFlow.combine(prefs.dailyAdWatchInfoFlow) { hintCount, adInfo ->
                hintCount to adInfo
            }.collect { (hintCount, adInfo) ->
                val (count, dateStr) = adInfo
                // Today's date as a yyyyMMdd string in the default locale, compared as text with
                // the stored ad date.
                val today = java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.getDefault()).format(java.util.Date())
                // A stored date other than today leaves the screen with zero remaining hint ads.
                if (dateStr != today) {
                    // Emissions that arrive during active play are dropped rather than queued; the
                    // counts only reach the screen on a later emission outside play.
                    if (!isActivelyPlayingPuzzle()) {
                        _uiState.update { it.copy(totalHintsAvailable = hintCount, remainingHintAdsToday = 0) }
                    }
                } else {
                    // Three ads a day minus those watched, floored at zero: count 1 gives 2, count
                    // 5 gives 0.
                    val remainingAds = (3 - count).coerceAtLeast(0)
                    if (!isActivelyPlayingPuzzle()) {
                        _uiState.update { it.copy(totalHintsAvailable = hintCount, remainingHintAdsToday = remainingAds) }
                    }
                }
            }
        }
    }

    /**
     * True only when a stage is shown and no loading, clear, failure, hint dialog or timer pause
     * is in effect.
     */
    private fun isActivelyPlayingPuzzle(): Boolean {
        val state = _uiState.value
        return !isTimerPaused && state.stage != null && !state.isLoading && !state.isStageClear && !state.isStageFailed && !state.showHintDialog
    }

    fun loadStage(stageNumber: Int) {
        viewModelScope.launch {
            // Flags are set before the suspending repository calls, so the screen shows loading
            // and drops any earlier clear or failure.
            _uiState.update { it.copy(isLoading = true, isStageClear = false, isStageFailed = false) }
            val cleanTemplate = stageRepo.getCleanStageTemplate(stageNumber)
            // Stored even when the stage itself fails to load, so a later shuffle can still use
            // it.
            cleanTemplateGrid = cleanTemplate?.first
            val stage = stageRepo.getStage(stageNumber)
            if (stage != null) {
                // The private timer restarts only on a successful load.
                stageStartTimeMillis = System.currentTimeMillis()
                totalPausedDurationMillis = 0L
                pauseStartTimeMillis = 0L
                isTimerPaused = false
                // Focus goes to the first unfilled cell in row-major order, else the first
                // non-blank cell, else (0, 0).
                val (initRow, initCol) = findFirstEmptyCell(stage.grid) ?: findFirstNonBlankCell(stage.grid)
                val matchingClues = stage.clues.filter { isCellInClue(initRow, initCol, it) }
                // First clue covering the focused cell, else the stage's first clue, else null
                // when there are no clues.
                val activeClue = matchingClues.firstOrNull() ?: stage.clues.firstOrNull()
                
                // 초기 포커스 셀만 포커스 상태로 표시한 격자 복사본
                val updatedGrid = stage.grid.mapIndexed { r, row ->
                    row.mapIndexed { c, cell ->
                        cell.copy(isFocused = r == initRow && c == initCol)
                    }
                }
                
                // stageStartMillis in the UI state is a separate wall-clock mark from the private
                // timer fields.
                _uiState.update {
                    it.copy(
                        stage = stage.copy(grid = updatedGrid),
                        activeClue = activeClue,
                        focusedRow = initRow,
                        focusedCol = initCol,
                        isLoading = false,
                        stageStartMillis = System.currentTimeMillis()
                    )
                }
            } else {
                _uiState.update { it.copy(isLoading = false) }
            }
        }
    }

    /**
     * 타이머 일시정지
     */
    fun pauseTimer() {
        // Guard keeps the first pause start, so repeated pauses do not shorten the counted pause.
        if (!isTimerPaused) {
            isTimerPaused = true
            pauseStartTimeMillis = System.currentTimeMillis()
        }
    }

    /**
     * 타이머 재개
     */
    fun resumeTimer() {
        if (isTimerPaused) {
            // Paused at 10,000 ms and resumed at 14,000 ms adds 4,000 ms to the total.
            if (pauseStartTimeMillis > 0) {
                val pausedDuration = System.currentTimeMillis() - pauseStartTimeMillis
                totalPausedDurationMillis += pausedDuration
            }
            isTimerPaused = false
            pauseStartTimeMillis = 0L
        }
    }

    /**
     * 현재까지 경과된 실제 플레이 시간 (초 단위)
     */
    fun getEffectiveElapsedSeconds(): Long {
        val currentTime = System.currentTimeMillis()
        val currentPausedDuration = if (isTimerPaused && pauseStartTimeMillis > 0) {
            currentTime - pauseStartTimeMillis
        } else 0L
        // Start 0, now 70,000, finished pauses 5,000, open pause since 60,000: 70,000 − 5,000 −
        // 10,000 = 55,000 ms; a clock set back gives 0, not a negative.
        val effectiveElapsedMillis = (currentTime - stageStartTimeMillis - totalPausedDurationMillis - currentPausedDuration).coerceAtLeast(0L)
        // Integer division truncates, so 1,999 ms counts as 1 second.
        return effectiveElapsedMillis / 1000L
    }

    fun onCellClick(row: Int, col: Int) {
        // Click sound plays even when the tap is then ignored.
        SoundManager.playTileClick()
        val currentStage = _uiState.value.stage ?: return
        val cell = currentStage.grid.getOrNull(row)?.getOrNull(col) ?: return
        if (cell.isBlank) return

        // 이미 채워진 셀을 누른 경우(힌트로 공개된 셀 제외): 해당 글자 블록만 되돌림
        if (cell.userChar != null && !cell.isRevealedByHint) {
            val clearedStage = solveTileUseCase.removeCellChar(currentStage, row, col)
            _uiState.update {
                it.copy(stage = clearedStage, focusedRow = row, focusedCol = col)
            }
            return
        }

        val activeClue = _uiState.value.activeClue
        val matchingClues = currentStage.clues.filter { isCellInClue(row, col, it) }
        // At a crossing of two clues, a tap on the cell while one of them is active switches to
        // the other; otherwise the first covering clue wins, or the current clue stays if none
        // covers the cell.
        val nextClue = if (matchingClues.size > 1 && matchingClues.contains(activeClue)) {
            matchingClues.firstOrNull { it != activeClue } ?: activeClue
        } else matchingClues.firstOrNull() ?: activeClue
        
        _uiState.update { it.copy(activeClue = nextClue, focusedRow = row, focusedCol = col) }
    }

    fun onTileClick(tile: TileItem) {
        val currentState = _uiState.value
        val stage = currentState.stage ?: return
        val result = solveTileUseCase.processNormalTileTap(
            stage = stage,
            tile = tile,
            focusedRow = currentState.focusedRow,
            focusedCol = currentState.focusedCol,
            activeClue = currentState.activeClue
        )
        // A null from the normal tap falls back to the easy tap; if both return null, state and
        // sound stay unchanged.
        if (result == null) {
            val easyAdvanceResult = solveTileUseCase.processEasyTileTap(
                stage = stage,
                tile = tile,
                activeClue = currentState.activeClue
            )
            if (easyAdvanceResult != null) {
                _uiState.update {
                    it.copy(
                        stage = easyAdvanceResult.updatedStage,
                        activeClue = easyAdvanceResult.nextActiveClue,
                        focusedRow = easyAdvanceResult.nextFocusedRow,
                        focusedCol = easyAdvanceResult.nextFocusedCol,
                        isStageClear = easyAdvanceResult.isStageClear,
                        isStageFailed = easyAdvanceResult.isStageFailed
                    )
                }
                // Exactly one sound per applied tap: clear, wrong or placed.
                if (easyAdvanceResult.isStageClear) {
                    SoundManager.playStageClear()
                    handleStageClear(easyAdvanceResult.updatedStage)
                } else if (easyAdvanceResult.isStageFailed) {
                    SoundManager.playWrong()
                } else {
                    SoundManager.playTilePlace()
                }
            }
            return
        }
        _uiState.update {
            it.copy(
                stage = result.updatedStage,
                activeClue = result.nextActiveClue,
                focusedRow = result.nextFocusedRow,
                focusedCol = result.nextFocusedCol,
                isStageClear = result.isStageClear,
                isStageFailed = result.isStageFailed
            )
        }
        if (result.isStageClear) {
            SoundManager.playStageClear()
            handleStageClear(result.updatedStage)
        } else if (result.isStageFailed) {
            SoundManager.playWrong()
        } else {
            SoundManager.playTilePlace()
        }
    }

    fun onSwitchDirection() {
        val currentState = _uiState.value
        val stage = currentState.stage ?: return
        val row = currentState.focusedRow
        val col = currentState.focusedCol
        val matchingClues = stage.clues.filter { isCellInClue(row, col, it) }
        // Only a cell on two or more clues can switch; with one or none, nothing happens.
        if (matchingClues.size > 1) {
            val currentClue = currentState.activeClue
            // If the active clue does not cover the focused cell, this picks the first clue that
            // does.
            val nextClue = matchingClues.firstOrNull { it != currentClue }
            if (nextClue != null) {
                _uiState.update { it.copy(activeClue = nextClue) }
            }
        }
    }

    fun onShuffleTiles() {
        SoundManager.playTileClick()
        // 타일 섞기 시 광고 카운터 누적
        viewModelScope.launch {
            // The interstitial counter grows even when the shuffle then returns early.
            prefs.incrementInterstitialAdCounter()
        }
        val currentStage = _uiState.value.stage ?: return
        val cleanGridCopy = cleanTemplateGrid ?: return
        // Rebuilding from the clean template drops every letter the player placed; clues stay as
        // they were.
        val (rebuiltGrid, newTilePool) = TilePoolGenerator.generateLayoutWithStarterLetters(
            template = cleanGridCopy,
            clues = currentStage.clues
        )
        val (initRow, initCol) = findFirstEmptyCell(rebuiltGrid) ?: findFirstNonBlankCell(rebuiltGrid)
        val matchingClues = currentStage.clues.filter { isCellInClue(initRow, initCol, it) }
        val activeClue = matchingClues.firstOrNull() ?: currentStage.clues.firstOrNull()
        
        // 초기 포커스 셀만 포커스 상태로 표시한 격자 복사본
        val updatedGrid = rebuiltGrid.mapIndexed { r, row ->
            row.mapIndexed { c, cell ->
                cell.copy(isFocused = r == initRow && c == initCol)
            }
        }
        
        _uiState.update {
            it.copy(
                stage = currentStage.copy(grid = updatedGrid, tilePool = newTilePool),
                activeClue = activeClue,
                focusedRow = initRow,
                focusedCol = initCol,
                isStageFailed = false,
                stageStartMillis = System.currentTimeMillis()
            )
        }
    }

    /**
     * 틀렸을 때 글자 블록판만 새롭게 무작위 재생성 (퀴즈는 그대로 유지)
     */
    fun onRestartStageOnFailure() {
        // Cleared here first so the screen drops the failure at once; onShuffleTiles clears it
        // again when it rebuilds.
        _uiState.update { it.copy(isStageFailed = false) }
        onShuffleTiles()
    }

    fun setShowHintDialog(show: Boolean) {
        if (show) {
            // The hint dialog pauses the timer and closing it resumes, so dialog time is not
            // counted.
            pauseTimer()
        } else {
            resumeTimer()
        }
        _uiState.update { it.copy(showHintDialog = show) }
    }

    fun onUseHint() {
        val currentState = _uiState.value
        // Stage and active clue are read before the suspending useHint call, and the hint is
        // applied to that snapshot.
        val stage = currentState.stage ?: return
        viewModelScope.launch {
            // A hint is applied only when useHint reports one was spent; the sound plays before
            // applyHint's result is known.
            val hintUsed = prefs.useHint()
            if (hintUsed) {
                SoundManager.playCorrect()
                val hintResult = solveTileUseCase.applyHint(stage, currentState.activeClue)
                if (hintResult != null) {
                    _uiState.update {
                        it.copy(
                            stage = hintResult.updatedStage,
                            activeClue = hintResult.nextActiveClue,
                            focusedRow = hintResult.nextFocusedRow,
                            focusedCol = hintResult.nextFocusedCol,
                            isStageClear = hintResult.isStageClear,
                            isStageFailed = hintResult.isStageFailed
                        )
                    }
                    // Hint-made clears go through the same save-and-event path as tile clears.
                    if (hintResult.isStageClear) handleStageClear(hintResult.updatedStage)
                }
            }
        }
    }

    fun onWatchAdForHint(activity: Activity) {
        // Timer stays paused while the rewarded ad is shown; the hint is granted in a coroutine
        // from the reward callback, and a failed ad resumes the timer.
        pauseTimer()
        AdMobManager.showRewardedAd(activity, onAdReward = {
            viewModelScope.launch {
                prefs.addHintFromAd()
            }
        }, onAdClosed = {
            pauseTimer()
        }, onAdFailed = {
            resumeTimer()
        })
    }

    private fun handleStageClear(stage: CrosswordStage) {
        viewModelScope.launch {
            // Elapsed time is read before the suspending saves, so their duration is not counted.
            val elapsedSec = getEffectiveElapsedSeconds()
            prefs.setStageCleared(stage.stageNumber)
            
            for (clue in stage.clues) {
                // Every clue's word in the cleared stage is marked learned.
                wordRepo.markWordLearned(clue.word)
            }
            
            val nextStageNumber = stage.stageNumber + 1
            val totalStages = stageRepo.getTotalStageCount()
            // Last stage or beyond counts as clearing all; nextStageNumber is still stageNumber +
            // 1 in that case.
            val isAllClear = stage.stageNumber >= totalStages
            
            // 스테이지 완료 시 광고 카운터 누적 후 전면 광고 표시 여부 확인
            prefs.incrementInterstitialAdCounter()
            // The counter is bumped for this clear before the check-and-reset decides whether an
            // interstitial is due.
            val isAds = prefs.checkAndResetInterstitialAdCounter()
            
            _stageClearEvent.emit(StageClearEvent(
                clearedStageNumber = stage.stageNumber,
                nextStageNumber = nextStageNumber,
                isAllCountryClear = isAllClear,
                elapsedSeconds = elapsedSec,
                shouldShowInterstitial = isAds
            ))
        }
    }

    /**
     * An across clue at row 2, column 1, length 3 covers columns 1 to 3 of row 2; column 4 falls
     * outside because the end is exclusive.
     */
    private fun isCellInClue(r: Int, c: Int, clue: CrosswordClue): Boolean {
        return if (clue.direction == Direction.ACROSS) {
            r == clue.startRow && c >= clue.startCol && c < clue.startCol + clue.length
        } else {
            c == clue.startCol && r >= clue.startRow && r < clue.startRow + clue.length
        }
    }

    /**
     * Row-major scan returning the first non-blank cell with no letter, or null when all are
     * filled or blank.
     */
    private fun findFirstEmptyCell(grid: List<List<CrosswordCell>>): Pair<Int, Int>? {
        for (r in grid.indices) {
            for (c in grid[r].indices) {
                val cell = grid[r][c]
                if (!cell.isBlank && cell.userChar == null) {
                    return r to c
                }
            }
        }
        return null
    }

    private fun findFirstNonBlankCell(grid: List<List<CrosswordCell>>): Pair<Int, Int> {
        for (r in grid.indices) {
            for (c in grid[r].indices) if (!grid[r][c].isBlank) return r to c
        }
        // Reached only for an empty or all-blank grid, so callers focus (0, 0) then.
        return 0 to 0
    }
}
