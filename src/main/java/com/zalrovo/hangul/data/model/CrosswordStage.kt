package com.zalrovo.hangul.data.model

// ============================================================
// CROSSWORD (십자말풀이) MODEL
// ============================================================

data class CrosswordStage(
    val stageNumber: Int,
    val title: String,
    val gridSize: Int,
    val difficulty: Int,
    val clues: List<CrosswordClue>,
    val grid: List<List<CrosswordCell>>,
    val tilePool: List<TileItem>,
    val starterLettersCount: Int = 0 // number of initial characters revealed to player
)
