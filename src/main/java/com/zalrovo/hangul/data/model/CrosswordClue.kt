/*
 * Places one clue's answer on the grid by its start cell, direction and length.
 */
package com.zalrovo.hangul.data.model

data class CrosswordClue(
    val id: String,
    val number: Int,
    val direction: Direction,
    val word: String,
    val clue: String,
    val startRow: Int,
    val startCol: Int,
    val length: Int
)
