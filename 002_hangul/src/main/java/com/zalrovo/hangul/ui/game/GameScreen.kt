/*
 * Renders one crossword stage. It collects the view model's UI state, loads the stage and starts
 * its music when the stage number changes, and ties the timer and music to the host lifecycle. The
 * body shows either a loading spinner or a column of grid, clue bar and tile pool, spaced
 * according to the screen's height-to-width ratio. Taps on cells, tiles, shuffle and hint go to
 * the view model, whose new state drives recomposition. Hint and failure dialogs and the clear
 * celebration are layered on top whenever their state flags are set.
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
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Lightbulb
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.collectAsState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.zalrovo.hangul.ui.theme.backgroundLight
import com.zalrovo.hangul.ui.theme.secondaryOrange
import com.zalrovo.hangul.util.SoundManager

/**
 * stageNumber both keys the stage load and titles the bar. The default viewModel() comes from the
 * nearest ViewModelStoreOwner, so the same instance and its state survive recomposition.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GameScreen(
    stageNumber: Int,
    onNavigateBack: () -> Unit,
    onNavigateToNextStage: (Int) -> Unit,
    viewModel: GameViewModel = viewModel()
) {
    // Each new emission of uiState recomposes the screen, and the delegate always reads the latest
    // value.
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // This is null when the context is not an Activity, and then the watch-ad callback further
    // down does nothing at all.
    val activity = context as? Activity
    
    // Keyed on stageNumber, so moving to another stage inside the same composition cancels this
    // block and runs it again. The stage is loaded first, and then that stage's background music
    // starts.
    LaunchedEffect(stageNumber) {
        viewModel.loadStage(stageNumber)
        SoundManager.playPuzzleBgm(context, stageNumber)
    }

    val lifecycleOwner = LocalLifecycleOwner.current
    // Pause and stop both pause the timer and music, but only ON_RESUME restarts them. Adding the
    // observer replays lifecycle events up to the current state, so a screen that is already
    // resumed gets ON_RESUME at once. onDispose removes the observer so it cannot outlive the
    // screen, and a new lifecycle owner registers a fresh observer.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_PAUSE, Lifecycle.Event.ON_STOP -> {
                    viewModel.pauseTimer()
                    SoundManager.pauseBgm()
                }
                Lifecycle.Event.ON_RESUME -> {
                    viewModel.resumeTimer()
                    SoundManager.resumeBgm()
                }
                else -> {}
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // Keyed on Unit, so a single collector runs for the screen's whole life and is not restarted
    // when stageNumber changes. The boolean from each clear event picks the reward variant of the
    // clear sound, and the player then moves on to the next stage.
    LaunchedEffect(Unit) {
        viewModel.stageClearEvent.collect { isBigReward ->
            SoundManager.playStageClearSfx(context, isBigReward)
            onNavigateToNextStage(stageNumber + 1)
        }
    }

    // The bottom bar is empty, so innerPadding mainly reserves room for the top bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = "스테이지 $stageNumber",
                        fontWeight = FontWeight.Bold,
                        fontSize = 17.sp,
                        color = Color(0xFF212121)
                    )
                },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "뒤로가기",
                            tint = Color(0xFF212121),
                            modifier = Modifier.size(18.dp)
                        )
                    }
                },
                actions = {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        // Shuffling is left to the view model, and the new tile order arrives
                        // through uiState.
                        IconButton(
                            onClick = { viewModel.onShuffleTiles() },
                            modifier = Modifier.size(32.dp)
                        ) {
                            Icon(
                                imageVector = Icons.Default.Shuffle,
                                contentDescription = "글자 섞기",
                                tint = secondaryOrange,
                                modifier = Modifier.size(18.dp)
                            )
                        }
                        // Tapping this only opens the hint dialog; spending a hint happens through
                        // the dialog's onUseHint.
                        FilledTonalButton(
                            onClick = { viewModel.setShowHintDialog(true) },
                            colors = ButtonDefaults.filledTonalButtonColors(
                                containerColor = Color(0xFFFFF3E0),
                                contentColor = secondaryOrange
                            ),
                            contentPadding = PaddingValues(horizontal = 8.dp, vertical = 2.dp),
                            modifier = Modifier.height(32.dp)
                        ) {
                            Icon(
                                imageVector = Icons.Default.Lightbulb,
                                contentDescription = "힌트",
                                modifier = Modifier.size(15.dp)
                            )
                            Spacer(Modifier.width(3.dp))
                            // Shows the remaining hint count, so the button updates whenever
                            // uiState.hintCount changes.
                            Text(
                                text = "${uiState.hintCount}",
                                fontWeight = FontWeight.Bold,
                                fontSize = 13.sp
                            )
                        }
                    }
                },
                windowInsets = TopAppBarDefaults.windowInsets,
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = backgroundLight
                )
            )
        },
        bottomBar = {}
    ) { innerPadding ->
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .background(backgroundLight)
        ) {
            // These are the box's constraints after the scaffold padding, not the raw display
            // size.
            val screenWidth = maxWidth
            val screenHeight = maxHeight
            // Height-to-width ratio; falls back to a classic ratio before layout has a width
            val screenAspectRatio = if (screenWidth > 0.dp) {
                // Dividing Dp by Dp gives a plain Float. For example, 760dp tall and 400dp wide
                // gives 1.9.
                screenHeight / screenWidth
            } else {
                1.85f
            }

            val loadedStage = uiState.stage
            // Loading takes priority over any stage still held in state. When loading is false and
            // the stage is null, only the overlays below can appear.
            if (uiState.isLoading) {
                CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.Center)
                )
            } else if (loadedStage != null) {
                val currentStage = loadedStage
                // The ratio falls into three bands: 1.85 or less is classic, 2.1 or more is
                // ultra-long, and values in between are neither. For example, 1.9 gets 4dp
                // horizontal and 2dp vertical padding, Top arrangement, a full-width grid and a
                // wrap-content tile pool.
                val isClassicScreen = screenAspectRatio <= 1.85f
                val isUltraLongScreen = screenAspectRatio >= 2.1f

                // Classic screens get wider side padding, and ultra-long screens get taller
                // vertical padding with the children spread by SpaceBetween.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(
                            horizontal = if (isClassicScreen) 6.dp else 4.dp,
                            vertical = if (isUltraLongScreen) 6.dp else 2.dp
                        ),
                    verticalArrangement = if (isUltraLongScreen) Arrangement.SpaceBetween else Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The grid and the tile pool receive the same animationTriggerKey, so a change
                    // to it reaches both components in the same recomposition.
                    CrosswordGrid(
                        grid = currentStage.grid,
                        clues = currentStage.clues,
                        activeClue = uiState.activeClue,
                        focusedRow = uiState.focusedRow,
                        focusedCol = uiState.focusedCol,
                        onCellClick = { r, c -> viewModel.onCellClick(r, c) },
                        modifier = if (isClassicScreen) {
                            // On classic screens the grid is limited to 92% of the width, for
                            // example 360dp becomes 331.2dp. This leaves vertical room for the
                            // clue bar and tiles.
                            Modifier.width(screenWidth * 0.92f)
                        } else {
                            Modifier.fillMaxWidth()
                        },
                        animationTriggerKey = uiState.animationTriggerKey
                    )

                    // The gaps around the clue bar are 8dp on ultra-long screens and 4dp on all
                    // others.
                    Spacer(modifier = Modifier.height(if (isUltraLongScreen) 8.dp else 4.dp))

                    // ClueBar gets the grid and the focused cell along with the active clue, so it
                    // can describe the current position and not just the clue text.
                    ClueBar(
                        grid = currentStage.grid,
                        activeClue = uiState.activeClue,
                        clues = currentStage.clues,
                        focusedRow = uiState.focusedRow,
                        focusedCol = uiState.focusedCol,
                        isUltraLongScreen = isUltraLongScreen
                    )

                    Spacer(modifier = Modifier.height(if (isUltraLongScreen) 8.dp else 4.dp))

                    // On ultra-long screens weight(1f) gives the tile pool all the leftover column
                    // height. On other screens it takes only the height its content needs.
                    TilePoolView(
                        tilePool = currentStage.tilePool,
                        onTileClick = { tile -> viewModel.onTileClick(tile) },
                        modifier = if (isUltraLongScreen) {
                            Modifier.weight(1f).fillMaxWidth()
                        } else {
                            Modifier.wrapContentHeight().fillMaxWidth()
                        },
                        isUltraLongScreen = isUltraLongScreen,
                        animationTriggerKey = uiState.animationTriggerKey
                    )
                }
            }

            // The overlays sit after the column inside the same box, so they draw above the game
            // content and can appear even while loading.
            if (uiState.showHintDialog) {
                // Watching an ad needs the Activity captured above. The watched count and the
                // daily limit are passed so the dialog can reflect the ad allowance.
                HintRewardDialog(
                    hintCount = uiState.hintCount,
                    dailyAdWatchedCount = uiState.dailyAdWatchedCount,
                    dailyMaxAdLimit = uiState.dailyMaxAdLimit,
                    onUseHint = { viewModel.onUseHint() },
                    onWatchAd = { activity?.let { viewModel.onWatchAdForHint(it) } },
                    onDismiss = { viewModel.setShowHintDialog(false) }
                )
            }

            // Restarting goes back through the view model, and leaving uses the same back callback
            // as the top bar.
            if (uiState.isStageFailed) {
                StageFailedDialog(
                    onRestart = { viewModel.onRestartStageOnFailure() },
                    onNavigateBack = onNavigateBack
                )
            }

            // The confetti is drawn first and the stamp after it, so the stamp appears above the
            // 80 particles.
            if (uiState.isStageClear) {
                ConfettiParticleCanvas(particleCount = 80)
                StageClearStampOverlay(stageNumber = stageNumber)
            }

        }
    }
}
