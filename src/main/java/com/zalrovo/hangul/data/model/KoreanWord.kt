package com.zalrovo.hangul.data.model

// ============================================================
// DATA MODELS
// ============================================================

/**
 * A Korean word with meaning and metadata
 */
data class KoreanWord(
    val id: String,
    val word: String,
    val meaning: String,
    val category: String,
    val difficulty: Int,
    val isLearned: Boolean = false
)
