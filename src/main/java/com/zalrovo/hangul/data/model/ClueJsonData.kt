package com.zalrovo.hangul.data.model

/**
 * Clue data from JSON
 */
data class ClueJsonData(
    val id: String,
    val number: Int,
    val direction: String,
    val word: String,
    val clue: String,
    val startRow: Int,
    val startCol: Int,
    val length: Int
)
