package com.zalrovo.hangul.data.model

// ============================================================
// JSON PARSE MODELS
// ============================================================

data class StageJsonData(
    val stageNumber: Int,
    val title: String,
    val gridSize: Int,
    val difficulty: Int,
    val clues: List<ClueJsonData>
)
