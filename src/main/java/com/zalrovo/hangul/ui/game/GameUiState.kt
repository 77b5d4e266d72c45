/*
 * Immutable snapshot of the crossword game screen: loaded stage, selected clue and cell, hint and
 * daily ad counters, outcome flags and dialog visibility.
 */
package com.zalrovo.hangul.ui.game

import com.zalrovo.hangul.data.model.CrosswordClue
import com.zalrovo.hangul.data.model.CrosswordStage

/**
 * Defaults describe the loading state: no stage, focus row and column at -1, loading true.
 */
data class GameUiState(
    val stage: CrosswordStage? = null,
    val activeClue: CrosswordClue? = null,
    val focusedRow: Int = -1,
    val focusedCol: Int = -1,
    val hintCount: Int = 3, // Default initial hint count
    val dailyAdWatchedCount: Int = 0,
    val dailyMaxAdLimit: Int = 5,
    val isStageClear: Boolean = false,
    val isStageFailed: Boolean = false,
    val showHintDialog: Boolean = false,
    val isLoading: Boolean = true
)
