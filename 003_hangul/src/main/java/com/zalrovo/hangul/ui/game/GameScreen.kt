/*
 * Shows one crossword stage: it asks GameViewModel to load the stage for stageNumber, collects the
 * view model's UI state and draws it as a top bar plus either a loading spinner or the grid, clue
 * bar and tile pool. The view model owns all game state, and every user action (cell tap, tile
 * tap, shuffle, direction switch, hint use, ad request) is handed straight to it. Navigation is
 * driven by the view model's one-time stage-clear event rather than by state. The hint dialog is
 * drawn over the content only while the state's showHintDialog flag is true.
 */
package com.zalrovo.hangul.ui.game

import android.app.Activity
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Lightbulb
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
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
import androidx.lifecycle.viewmodel.compose.viewModel
import com.zalrovo.hangul.ui.theme.backgroundLight
import com.zalrovo.hangul.ui.theme.secondaryOrange

/**
 * onNavigateToNextStage receives the stage number to open next, and onNavigateBack is used both by
 * the back arrow and after the final stage is cleared. The default viewModel() gives a view model
 * scoped to the current ViewModelStoreOwner.
 */
@Composable
fun GameScreen(
    stageNumber: Int,
    onNavigateBack: () -> Unit,
    onNavigateToNextStage: (Int) -> Unit,
    viewModel: GameViewModel = viewModel()
) {
    // Every new state value emitted by the view model recomposes this screen, so the title, the
    // hint count and the board all follow uiState.
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // This is null when the composition's context is not an Activity; the ad callback below checks
    // for that case.
    val activity = context as? Activity

    // Keyed on stageNumber, so the load runs again whenever a different stage number is passed in,
    // and any earlier load still in progress is cancelled.
    LaunchedEffect(stageNumber) {
        viewModel.loadStage(stageNumber)
    }

    // Listen to stage clear one-time event
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this collector starts once when the screen enters composition and
        // stays suspended in collect until it leaves.
        viewModel.stageClearEvent.collect { nextStage ->
            if (nextStage != null) {
                // The cleared stage is shown as nextStage - 1, for example nextStage 4 gives the
                // toast for stage 3.
                Toast.makeText(context, "스테이지 ${nextStage - 1} 클리어!", Toast.LENGTH_LONG).show()
                onNavigateToNextStage(nextStage)
            } else {
                // A null event means there is no next stage, so the completion toast is shown and
                // the screen returns back instead of advancing.
                Toast.makeText(context, "모든 스테이지를 정복하였습니다!\n한국어 마스터님 축하합니다! 🎉", Toast.LENGTH_LONG).show()
                onNavigateBack()
            }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text(
                            text = "스테이지 $stageNumber",
                            color = Color(0xFF212121),
                            fontSize = 17.sp,
                            fontWeight = FontWeight.Bold
                        )
                        // The subtitle appears only once a stage has loaded; before that the title
                        // column holds just the stage number.
                        uiState.stage?.let {
                            Text(it.title, color = Color(0xFF757575), fontSize = 11.sp)
                        }
                    }
                },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(
                            Icons.Default.ArrowBack,
                            contentDescription = "뒤로가기",
                            tint = Color(0xFF212121)
                        )
                    }
                },
                actions = {
                    // Hint button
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
                        Spacer(modifier = Modifier.width(4.dp))
                        // The badge always shows the current hint count from state, so it updates
                        // as soon as the view model changes it.
                        Text(
                            text = uiState.hintCount.toString(),
                            fontWeight = FontWeight.Bold,
                            fontSize = 13.sp
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = backgroundLight
                )
            )
        },
        bottomBar = {
        }
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .background(backgroundLight)
        ) {
            // Loading takes priority over showing a stage. If the screen is neither loading nor
            // holding a stage, the Box shows no content apart from a possible dialog.
            if (uiState.isLoading) {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
            } else if (uiState.stage != null) {
                // uiState is a delegated property, so Kotlin cannot smart-cast it after the null
                // check above and the value has to be read again with !!.
                val stage = uiState.stage!!
                // SpaceBetween pushes the clue bar and tile pool toward the bottom. The grid's
                // weight(1f) gives it all the height left over after the other two are measured.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 4.dp, vertical = 2.dp),
                    verticalArrangement = Arrangement.SpaceBetween,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // 1. Grid area taking up most of flexible screen real estate
                    CrosswordGrid(
                        grid = stage.grid,
                        clues = stage.clues,
                        activeClue = uiState.activeClue,
                        focusedRow = uiState.focusedRow,
                        focusedCol = uiState.focusedCol,
                        onCellClick = { row, col -> viewModel.onCellClick(row, col) },
                        modifier = Modifier.weight(1f).fillMaxWidth()
                    )

                    // 2. Clue bar
                    ClueBar(
                        activeClue = uiState.activeClue,
                        clues = stage.clues,
                        onSwitchDirection = { viewModel.onSwitchDirection() }
                    )

                    // A small fixed gap keeps the clue bar from touching the tile pool.
                    Spacer(modifier = Modifier.height(2.dp))

                    // 3. Letter pooling tiles & Controls
                    TilePoolView(
                        tilePool = stage.tilePool,
                        starterLettersCount = stage.starterLettersCount,
                        onTileClick = { tile -> viewModel.onTileClick(tile) },
                        onShuffleClick = { viewModel.onShuffleTiles() }
                    )
                }
            }

            // Hint dialog with rewarded ad option
            if (uiState.showHintDialog) {
                // The dialog comes after the content in the Box, so it is drawn on top of it.
                // Dismissing it only clears the flag through setShowHintDialog(false).
                HintRewardDialog(
                    hintCount = uiState.hintCount,
                    dailyAdWatchedCount = uiState.dailyAdWatchedCount,
                    dailyMaxAdLimit = uiState.dailyMaxAdLimit,
                    onUseHint = { viewModel.onUseHint() },
                    onWatchAdForHint = {
                        if (activity != null) {
                            // Showing the ad needs an Activity. When none is available, the tap
                            // leaves the dialog open and does nothing.
                            viewModel.onWatchAdForHint(activity)
                        }
                    },
                    onDismiss = { viewModel.setShowHintDialog(false) }
                )
            }
        }
    }
}
