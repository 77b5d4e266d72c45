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
    private val prefs = UserPreferencesManager(application)
    private val solveTileUseCase = SolveTileUseCase()

    private val _uiState = MutableStateFlow(GameUiState())
    val uiState: StateFlow<GameUiState> = _uiState.asStateFlow()

    // 스테이지 클리어 알림 이벤트 전송을 위한 별도 이벤트 플로우
    private val _stageClearEvent = MutableSharedFlow<StageClearEvent>()
    val stageClearEvent: SharedFlow<StageClearEvent> = _stageClearEvent.asSharedFlow()

    private var stageStartTimeMillis: Long = System.currentTimeMillis()
    private var totalPausedDurationMillis: Long = 0L
    private var pauseStartTimeMillis: Long = 0L

    // 스테이지 로딩 시 받은 빈 템플릿 격자를 보관 (셔플용)
    private var cleanTemplateGrid: List<List<CrosswordCell>>? = null

    init {
        viewModelScope.launch {
            combine(
                prefs.hintCountFlow,
                prefs.dailyAdWatchInfoFlow
            ) { hintCount, adInfo ->
                Pair(hintCount, adInfo)
            }.collect { (hintCount, adInfo) ->
                _uiState.update {
                    it.copy(
                        hintCount = hintCount,
                        dailyAdWatchedCount = adInfo.first,
                        dailyMaxAdLimit = adInfo.second
                    )
                }
            }
        }
    }

    /**
     * 현재 퍼즐을 직접 조작하여 타이머가 실제로 가동되어야 하는 상태인지 확인
     */
    private fun isActivelyPlayingPuzzle(): Boolean {
        val state = _uiState.value
        return !isTimerPaused && 
               state.stage != null && 
               !state.isLoading && 
               !state.isStageClear && 
               !state.isStageFailed && 
               !state.showHintDialog
    }

    fun loadStage(stageNumber: Int) {
        viewModelScope.launch {
            // 스테이지 이동/시작 시 클리어 상태들 초기화하여 다음 스테이지 대화상자가 뜨지 않도록 함
            _uiState.update { it.copy(isLoading = true, isStageClear = false, isStageFailed = false) }

            // 셔플 시 사용할 빈 템플릿 격자 보관
            val template = stageRepo.getCleanStageTemplate(stageNumber)
            // Null if the template is missing, and then onShuffleTiles does nothing for this
            // stage.
            cleanTemplateGrid = template?.first

            val stage = stageRepo.getStage(stageNumber)
            if (stage != null) {
                stageStartTimeMillis = System.currentTimeMillis()
                totalPausedDurationMillis = 0L
                pauseStartTimeMillis = 0L
                // A pause still open from the previous stage is discarded, not added to this
                // stage's total.
                isTimerPaused = false

                // 첫 번째 빈 칸을 찾아 포커스 부여
                val firstEmpty = findFirstEmptyCell(stage.grid) ?: findFirstNonBlankCell(stage.grid)
                // If every cell is blank, the fallback is (0, 0), so focus can land on a blank
                // cell.
                val initialR = firstEmpty.first
                val initialC = firstEmpty.second

                // 해당 칸을 포함하는 문제 찾기
                val initialClue = stage.clues.firstOrNull { isCellInClue(initialR, initialC, it) } 
                                  ?: stage.clues.firstOrNull()

                // 격자 초기 포커스 하이라이트 설정
                val gridWithFocus = stage.grid.mapIndexed { r, row ->
                    row.mapIndexed { c, cell ->
                        cell.copy(isFocused = r == initialR && c == initialC)
                    }
                }

                _uiState.update {
                    it.copy(
                        stage = stage.copy(grid = gridWithFocus),
                        activeClue = initialClue,
                        focusedRow = initialR,
                        focusedCol = initialC,
                        isLoading = false
                    )
                }
            } else {
                // On a missing stage, the previous stage, focus and timer stay in state unchanged.
                _uiState.update { it.copy(isLoading = false) }
            }
        }
    }

    private var isTimerPaused = false

    /**
     * Only the first call opens a pause. onWatchAdForHint and onAdOpened both pause, and the
     * later call must not move the start time forward.
     */
    fun pauseTimer() {
        if (!isTimerPaused) {
            isTimerPaused = true
            pauseStartTimeMillis = System.currentTimeMillis()
        }
    }

    fun resumeTimer() {
        if (isTimerPaused) {
            // A start time of 0 means no pause was recorded, so nothing is added.
            if (pauseStartTimeMillis > 0L) {
                totalPausedDurationMillis += (System.currentTimeMillis() - pauseStartTimeMillis)
            }
            pauseStartTimeMillis = 0L
            isTimerPaused = false
        }
    }

    /**
     * Wall-clock seconds since the stage loaded, minus all pauses, including one still open.
     * Example: loaded 100,000 ms ago with 30,000 ms paused gives 70 s. Integer division drops
     * partial seconds.
     */
    val effectiveElapsedSeconds: Long
        get() {
            val now = System.currentTimeMillis()
            val activePauseDuration = if (isTimerPaused && pauseStartTimeMillis > 0) {
                now - pauseStartTimeMillis
            } else {
                0L
            }
            val totalPaused = totalPausedDurationMillis + activePauseDuration
            // Floored at zero because System.currentTimeMillis can move backwards if the device
            // clock changes.
            val activeMillis = (now - stageStartTimeMillis - totalPaused).coerceAtLeast(0L)
            return activeMillis / 1000L
        }

    /**
     * 중앙 퍼즐 격자 내 빈 셀 클릭 시 포커스 변경 및 해당 문제로 전환
     */
    fun onCellClick(row: Int, col: Int) {
        // The click sound plays even when the click is then ignored below.
        SoundManager.playTileClick()
        val stage = _uiState.value.stage ?: return
        val cell = stage.grid.getOrNull(row)?.getOrNull(col) ?: return
        if (cell.isBlank) return

        // 이미 삽입된 문자열을 빈 칸으로 되돌리기
        if (cell.userChar != null && !cell.isRevealedByHint) {
            val updatedStage = solveTileUseCase.removeCellChar(stage, row, col)
            _uiState.update {
                it.copy(
                    stage = updatedStage,
                    focusedRow = row,
                    focusedCol = col
                )
            }
            return
        }

        // 빈 칸일 경우 포커스 이동
        val currentClue = _uiState.value.activeClue
        val clues = stage.clues.filter { isCellInClue(row, col, it) }

        // At a crossing, tapping toggles away from the active clue only when it is one of the
        // crossing clues. Otherwise the first clue is used, and the current one is kept if none
        // contain the cell.
        val nextClue = if (clues.size > 1 && clues.contains(currentClue)) {
            // 이미 포커스가 속한 가로/세로 그룹 중 다른 방향이 있다면 자동 토글
            clues.firstOrNull { it != currentClue } ?: currentClue
        } else {
            clues.firstOrNull() ?: currentClue
        }

        _uiState.update {
            it.copy(
                activeClue = nextClue,
                focusedRow = row,
                focusedCol = col
            )
        }
    }

    /**
     * 하단 타일 조각 뭉치 클릭
     */
    fun onTileClick(tile: TileItem) {
        val currentState = _uiState.value
        val stage = currentState.stage ?: return

        // 1단계: 일반 모드 타일 탭 로직 실행
        val tileTapResult = solveTileUseCase.processNormalTileTap(
            stage = stage,
            tile = tile,
            focusedRow = currentState.focusedRow,
            focusedCol = currentState.focusedCol,
            activeClue = currentState.activeClue
        )

        // 2단계: 일반 모드 작동 실패 시 쉬움 모드 자동 매칭 로직 폴백
        val result = tileTapResult ?: solveTileUseCase.processEasyTileTap(
            stage = stage,
            tile = tile,
            activeClue = currentState.activeClue
        )

        // When both tap modes return null, the tap changes nothing and plays no sound.
        if (result != null) {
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
                // 글자 배치 즉각 사운드 피드백
                SoundManager.playTilePlace()
            }
        }
    }

    /**
     * 가로/세로 방향 즉시 전환 버튼 클릭
     */
    fun onSwitchDirection() {
        val currentState = _uiState.value
        val stage = currentState.stage ?: return
        val row = currentState.focusedRow
        val col = currentState.focusedCol

        val clues = stage.clues.filter { isCellInClue(row, col, it) }
        // This does nothing on cells covered by a single clue. If the active clue is not among
        // them, the first clue is chosen.
        if (clues.size > 1) {
            val nextClue = clues.firstOrNull { it != currentState.activeClue }
            if (nextClue != null) {
                _uiState.update {
                    it.copy(activeClue = nextClue)
                }
            }
        }
    }

    /**
     * 타일 랜덤 셔플 기능 (전면 광고 카운터 누적 연동)
     */
    fun onShuffleTiles() {
        SoundManager.playTileClick()

        // 타일 셔플 시 전면 광고(Interstitial) 누적 카운트 즉각 연동
        viewModelScope.launch {
            prefs.incrementInterstitialAdCounter()
        }

        val currentStage = _uiState.value.stage ?: return

        // 보관해 둔 템플릿 격자로 격자와 타일 풀을 새로 생성
        val template = cleanTemplateGrid ?: return
        // The grid is rebuilt from the template saved at load time, so the whole current grid and
        // tile pool are replaced.
        val (newGrid, newTilePool) = TilePoolGenerator.generateLayoutWithStarterLetters(
            cleanGrid = template,
            clues = currentStage.clues
        )

        // 셔플 후 다시 첫 빈 칸 포커스 회복
        val firstEmpty = findFirstEmptyCell(newGrid) ?: findFirstNonBlankCell(newGrid)
        val initialR = firstEmpty.first
        val initialC = firstEmpty.second

        val initialClue = currentStage.clues.firstOrNull { isCellInClue(initialR, initialC, it) } 
                          ?: currentStage.clues.firstOrNull()

        val gridWithFocus = newGrid.mapIndexed { r, row ->
            row.mapIndexed { c, cell ->
                cell.copy(isFocused = r == initialR && c == initialC)
            }
        }

        // isStageClear is left as it was; only the failure flag is reset.
        _uiState.update {
            it.copy(
                stage = currentStage.copy(grid = gridWithFocus, tilePool = newTilePool),
                activeClue = initialClue,
                focusedRow = initialR,
                focusedCol = initialC,
                isStageFailed = false // 실패 팝업 다이얼로그 닫기 및 플레이 재시작
            )
        }
    }

    /**
     * 기회 소진 후 스테이지 다시 시작 버튼 클릭 처리
     */
    fun onRestartStageOnFailure() {
        // Cleared here too, because onShuffleTiles returns before its own reset when no stage or
        // template is held.
        _uiState.update { it.copy(isStageFailed = false) }
        onShuffleTiles() // 타일 자동 셔플로 재도전 유도
    }

    /**
     * 무료 힌트 광고 시청 다이얼로그 컨트롤
     */
    fun setShowHintDialog(show: Boolean) {
        // Pauses and resumes are paired with the dialog, so time spent in it is not counted.
        if (show) pauseTimer() else resumeTimer()
        _uiState.update { it.copy(showHintDialog = show) }
    }

    /**
     * 보유한 힌트 즉시 소모
     */
    fun onUseHint() {
        // A hint is spent only when a letter can be revealed. The result is built from the stage
        // current when the suspending useHint call returns, so tiles placed meanwhile are kept.
        val currentState = _uiState.value
        val stage = currentState.stage ?: return
        solveTileUseCase.applyHint(stage, currentState.activeClue) ?: return

        viewModelScope.launch {
            val success = prefs.useHint()
            if (success) {
                SoundManager.playCorrect()
                val latest = _uiState.value
                val result = solveTileUseCase.applyHint(latest.stage ?: stage, latest.activeClue)
                if (result != null) {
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
                        handleStageClear(result.updatedStage)
                    }
                }
            }
        }
    }

    /**
     * 보상형 광고 시청하여 무료 힌트 획득
     */
    fun onWatchAdForHint(activity: Activity) {
        // Paused before the ad shows. Only onAdClosed resumes, so the timer stays paused until
        // then.
        pauseTimer()
        AdMobManager.showRewardedAd(
            activity = activity,
            onUserEarnedReward = {
                viewModelScope.launch {
                    // 광고 보상 힌트 추가
                    prefs.addHintFromAd()
                }
            },
            onAdOpened = {
                pauseTimer()
            },
            onAdClosed = {
                resumeTimer()
            }
        )
    }

    private fun handleStageClear(stage: CrosswordStage) {
        viewModelScope.launch {
            // 스테이지 완료 시점의 순수 풀이 시간(초) 계산
            val clearTimeSeconds = effectiveElapsedSeconds

            // 1. 완료 진도 프리퍼런스에 저장
            prefs.setStageCleared(stage.stageNumber)
            // 2. 해당 퍼즐의 단어들 "학습완료" 리스트에 영구 등록
            for (clue in stage.clues) {
                wordRepo.markWordLearned(clue.word)
            }
            val totalStages = stageRepo.getTotalStageCount()
            // Uses >= so any stage number at or past the total is treated as the last one.
            val isLastStage = stage.stageNumber >= totalStages
            
            // 전면 광고 누적 카운터 증가 후 광고 노출 여부 확인
            prefs.incrementInterstitialAdCounter()
            val shouldShowAd = prefs.checkAndResetInterstitialAdCounter()

            // 3. 클리어한 스테이지 번호, 다음 스테이지 번호, 마지막 스테이지 여부,
            //    풀이 시간, 광고 노출 여부 전송
            _stageClearEvent.emit(
                StageClearEvent(
                    clearedStageNumber = stage.stageNumber,
                    nextStageNumber = stage.stageNumber + 1,
                    isLastStage = isLastStage,
                    elapsedSeconds = clearTimeSeconds,
                    shouldShowAd = shouldShowAd
                )
            )
        }
    }

    // ── 유틸 ──

    private fun isCellInClue(r: Int, c: Int, clue: CrosswordClue): Boolean {
        // ACROSS covers columns startCol to startCol + length - 1 on startRow. For example, start
        // column 2 with length 3 covers columns 2 to 4. Any other direction is treated as a
        // vertical run.
        return if (clue.direction == Direction.ACROSS) {
            r == clue.startRow && c in clue.startCol until (clue.startCol + clue.length)
        } else {
            c == clue.startCol && r in clue.startRow until (clue.startRow + clue.length)
        }
    }

    private fun findFirstEmptyCell(grid: List<List<CrosswordCell>>): Pair<Int, Int>? {
        for (r in grid.indices) {
            for (c in grid[r].indices) {
                val cell = grid[r][c]
                // An empty cell is one that is not blank and has no userChar.
                if (!cell.isBlank && cell.userChar == null) {
                    return Pair(r, c)
                }
            }
        }
        return null
    }

    private fun findFirstNonBlankCell(grid: List<List<CrosswordCell>>): Pair<Int, Int> {
        for (r in grid.indices) {
            for (c in grid[r].indices) {
                if (!grid[r][c].isBlank) return Pair(r, c)
            }
        }
        // Returned when the grid has no non-blank cell or no cells at all.
        return Pair(0, 0)
    }
}
