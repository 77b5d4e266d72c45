/*
 * Shows one numbered puzzle stage and wires it to GameViewModel, whose uiState flow is the only
 * source of what is drawn. A keyed effect loads the stage and starts its music. A lifecycle
 * observer pauses and resumes the view model's timer. A long-lived collector turns stage-clear
 * events into a toast and then one of three exits: going back, going straight to the next stage,
 * or going on after an interstitial ad. Below the top bar, the board, clue bar and tile pool are
 * sized by the screen's height-to-width ratio. Every user action is forwarded to a view model
 * method, and the resulting state comes back through uiState.
 */
package com.zalrovo.hangul.ui.game

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lightbulb
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.zalrovo.hangul.ads.AdMobManager
import com.zalrovo.hangul.ui.common.ToastUtils
import com.zalrovo.hangul.ui.theme.backgroundLight
import com.zalrovo.hangul.ui.theme.secondaryOrange
import com.zalrovo.hangul.util.SoundManager

// 스테이지 게임 메인 스크린 진입점
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GameScreen(
    stageNumber: Int,
    onNavigateBack: () -> Unit,
    onNavigateToNextStage: (Int) -> Unit,
    viewModel: GameViewModel = viewModel()
) {
    // Each emission recomposes the screen; the loading flag, stage, focus, hint counts and dialog
    // flags below are all read from this one snapshot.
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // The cast yields null when the context is not an Activity; the ad paths below then skip the
    // ad or do nothing.
    val activity = context as? Activity

    // If this owner changes, the DisposableEffect below removes the old observer before
    // registering a new one.
    val lifecycleOwner = LocalLifecycleOwner.current

    // 1) 초기 스테이지 로드
    LaunchedEffect(stageNumber) {
        // The effect is keyed on stageNumber, so a new stage number reruns loading and switches
        // the music, while recomposing with the same number does neither.
        viewModel.loadStage(stageNumber)
        SoundManager.playPuzzleBgm(context, stageNumber)
    }

    // 2) 앱의 라이프사이클 감지 (백그라운드 이동/화면 잠금 대응)
    DisposableEffect(lifecycleOwner) {
        // On registration, the lifecycle replays events up to its current state, so resumeTimer
        // already runs on entry if the screen is resumed, possibly before loadStage has finished.
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                // Going to the background delivers ON_PAUSE and then ON_STOP, so pauseTimer is
                // called twice in a row.
                Lifecycle.Event.ON_PAUSE, Lifecycle.Event.ON_STOP -> {
                    // 백그라운드 이동/시스템 오버레이 겹침 발생 시 타이머 일시정지
                    viewModel.pauseTimer()
                }
                // ON_START is ignored; returning from a stop still resumes here, because ON_RESUME
                // always follows ON_START.
                Lifecycle.Event.ON_RESUME -> {
                    // 메인 화면 복귀 시 타이머 정상 재개
                    viewModel.resumeTimer()
                }
                else -> {}
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Without this removal, a screen that has left would keep pausing and resuming the view
        // model's timer.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // 3) 스테이지 클리어 분석 및 규칙별 화면 전환/광고 이벤트 수신
    LaunchedEffect(Unit) {
        // Keyed on Unit, the collector lives for the whole composition and is never restarted, so
        // it keeps the callbacks and activity captured in the first composition.
        viewModel.stageClearEvent.collect { event ->
            if (event.isLastStage) {
                // The last stage takes precedence over the fast-clear case: no ad is shown and the
                // screen goes back instead of forward.
                ToastUtils.showTopToast(context, "🎉 모든 스테이지를 클리어하셨습니다!")
                onNavigateBack()
            } else {
                // A fast clear skips the ad entirely; elapsedSeconds is printed as is, so 25 shows
                // "⚡ 25초 만에 빠른 클리어!".
                if (event.isFastClear) {
                    ToastUtils.showTopToast(context, "⚡ ${event.elapsedSeconds}초 만에 빠른 클리어! (광고 없이 통과)")
                    onNavigateToNextStage(event.nextStageNumber)
                } else {
                    ToastUtils.showTopToast(context, "클리어! (소요 시간: ${event.elapsedSeconds}초)")
                    // The two lambdas are passed positionally: the first pauses the timer and the
                    // second navigates to event.nextStageNumber.
                    if (activity != null) {
                        // 광고 표시 중에는 타이머를 멈추고, 광고가 닫히면 다음 스테이지로 이동
                        AdMobManager.showInterstitialAd(
                            activity,
                            { viewModel.pauseTimer() },
                            { onNavigateToNextStage(event.nextStageNumber) }
                        )
                    } else {
                        // With no Activity, a normal clear moves on like a fast clear, after its
                        // elapsed-time toast has already been shown.
                        onNavigateToNextStage(event.nextStageNumber)
                    }
                }
            }
        }
    }

    // bottomBar is left empty, so innerPadding comes only from the top bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text(
                            text = "스테이지 $stageNumber",
                            fontSize = 17.sp,
                            fontWeight = FontWeight.Bold,
                            color = Color(0xFF212121)
                        )
                        // The subtitle appears only once a stage is loaded; until then the bar
                        // shows just the number taken from the argument.
                        uiState.stage?.let {
                            Text(
                                text = it.title,
                                color = Color(0xFF757575),
                                fontSize = 11.sp
                            )
                        }
                    }
                },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Text("←", fontSize = 18.sp)
                    }
                },
                actions = {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        // 셔플 버튼 (Shuffle)
                        IconButton(
                            onClick = { viewModel.onShuffleTiles() },
                            modifier = Modifier.size(34.dp)
                        ) {
                            Text("🔄", fontSize = 16.sp)
                        }

                        // 컴팩트 힌트 버튼
                        FilledTonalButton(
                            onClick = { viewModel.setShowHintDialog(true) },
                            modifier = Modifier.height(34.dp),
                            colors = ButtonDefaults.filledTonalButtonColors(
                                containerColor = Color(0xFFFFF3E0),
                                contentColor = secondaryOrange
                            ),
                            contentPadding = PaddingValues(horizontal = 10.dp, vertical = 4.dp)
                        ) {
                            Icon(
                                imageVector = Icons.Default.Lightbulb,
                                contentDescription = "힌트",
                                modifier = Modifier.size(16.dp)
                            )
                            Spacer(Modifier.width(4.dp))
                            // This shows the raw hint count, which updates whenever uiState
                            // changes it.
                            Text(
                                text = "${uiState.hintCount}",
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = backgroundLight)
            )
        },
        bottomBar = { },
        content = { innerPadding ->
            // 화면 세로/가로 비율을 감지하여 레이아웃을 화면에 맞춤
            BoxWithConstraints(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .background(backgroundLight)
            ) {
                val screenWidth = maxWidth
                val screenHeight = maxHeight
                // Dividing Dp by Dp gives a plain Float. A zero width falls back to 1.85, which
                // counts as classic. For example, 400dp by 760dp gives 1.9.
                val screenAspectRatio = if (screenWidth > 0.dp) screenHeight / screenWidth else 1.85f

                // The dialogs further down sit outside this branch, so they can still appear over
                // the spinner.
                if (uiState.isLoading) {
                    CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                } else {
                    uiState.stage?.let { stage ->
                        // 화면 비율에 따른 조건 분기 (클래식 비율 레이아웃인지 판정)
                        val isClassicRatio = screenAspectRatio <= 1.85f
                        val isUltraLongRatio = screenAspectRatio >= 2.1f

                        Column(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(
                                    horizontal = if (isClassicRatio) 6.dp else 4.dp,
                                    vertical = if (isUltraLongRatio) 6.dp else 2.dp
                                ),
                            verticalArrangement = if (isUltraLongRatio) {
                                // Only ultra-long screens spread the sections over the full
                                // height; the other layouts stack them from the top.
                                Arrangement.SpaceBetween
                            } else {
                                Arrangement.Top
                            },
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // 1. 크로스워드 그리드 보드판
                            val gridModifier = if (isClassicRatio) {
                                // On classic screens the grid is 92% of the measured width, for
                                // example 400dp becomes 368dp, and it is centred by
                                // CenterHorizontally.
                                Modifier.width(screenWidth * 0.92f)
                            } else {
                                Modifier.fillMaxWidth()
                            }

                            // Cell taps go to the view model, and the resulting focus and active
                            // clue come back through uiState.
                            CrosswordGrid(
                                grid = stage.grid,
                                clues = stage.clues,
                                activeClue = uiState.activeClue,
                                focusedRow = uiState.focusedRow,
                                focusedCol = uiState.focusedCol,
                                onCellClick = viewModel::onCellClick,
                                modifier = gridModifier
                            )

                            // Ultra-long screens get 8dp gaps between sections; all other layouts
                            // get 4dp.
                            Spacer(modifier = Modifier.height(if (isUltraLongRatio) 8.dp else 4.dp))

                            // 2. 단서 보드 바 (세로 단축)
                            ClueBar(
                                grid = stage.grid,
                                activeClue = uiState.activeClue,
                                clues = stage.clues,
                                focusedRow = uiState.focusedRow,
                                focusedCol = uiState.focusedCol,
                                isExpandedMode = isUltraLongRatio,
                                onSwitchDirection = viewModel::onSwitchDirection
                            )

                            Spacer(modifier = Modifier.height(if (isUltraLongRatio) 8.dp else 4.dp))

                            // 3. 타일 풀 보드 (조건부 무게 할당)
                            val tileModifier = if (isUltraLongRatio) {
                                // weight(1f) gives the tile pool all the height left after the
                                // grid, clue bar and spacers, and it only works inside this Column
                                // scope.
                                Modifier
                                    .weight(1f)
                                    .fillMaxWidth()
                            } else {
                                Modifier
                                    .wrapContentHeight()
                                    .fillMaxWidth()
                            }

                            // isExpandedMode follows the same ultra-long test as the ClueBar, so
                            // both switch mode together.
                            TilePoolView(
                                tiles = stage.tilePool,
                                onTileClick = viewModel::onTileClick,
                                modifier = tileModifier,
                                isExpandedMode = isUltraLongRatio
                            )
                        }
                    }
                }

                // 힌트 다이얼로그 팝업 레이어
                if (uiState.showHintDialog) {
                    // It is drawn after the content inside the same box, so it layers above the
                    // board; dismissing it only clears the view model flag.
                    HintRewardDialog(
                        currentHints = uiState.hintCount,
                        dailyAdWatchedCount = uiState.dailyAdWatchedCount,
                        dailyMaxAdLimit = uiState.dailyMaxAdLimit,
                        onUseHint = { viewModel.onUseHint() },
                        onWatchAd = {
                            if (activity != null) {
                                // With no Activity, tapping the watch-ad option does nothing and
                                // the dialog stays open.
                                viewModel.onWatchAdForHint(activity)
                            }
                        },
                        onDismiss = { viewModel.setShowHintDialog(false) }
                    )
                }

                // 스테이지 실패 팝업 레이어
                if (uiState.isStageFailed) {
                    // Restarting is handled by the view model; going back leaves the screen
                    // directly, without clearing isStageFailed.
                    StageFailedDialog(
                        onRestart = { viewModel.onRestartStageOnFailure() },
                        onNavigateBack = onNavigateBack
                    )
                }
            }
        }
    )
}
