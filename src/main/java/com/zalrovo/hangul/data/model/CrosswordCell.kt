/*
 * Holds one crossword grid cell's expected and entered characters, its clue numbers and its
 * display flags.
 */
package com.zalrovo.hangul.data.model

data class CrosswordCell(
    val row: Int,
    val col: Int,
    val correctChar: Char,
    val userChar: Char? = null,
    val isBlank: Boolean = false,
    val clueNumberAcross: Int? = null,
    val clueNumberDown: Int? = null,
    val isRevealedByHint: Boolean = false,
    val isFocused: Boolean = false,
    val isHighlightedWord: Boolean = false
) {
    /**
     * Blank cells always return false here and in isFilled.
     */
    fun isCorrect(): Boolean = !isBlank && userChar == correctChar
    fun isFilled(): Boolean = !isBlank && userChar != null
}
