/*
 * Draws a square crossword board with Jetpack Compose and decides how each cell looks.
 * CrosswordGrid sizes the board from the available width and loops over rows and columns. For each
 * cell it works out which clues pass through it, whether the cell lies in the active clue, and
 * whether any of those clues is fully and correctly filled. It passes these flags to GridCellView,
 * which turns them into a background brush, a border and text colours, with per-clue pastel
 * colours from getCluePalette. Clicks go back out through onCellClick as (row, col), and no state
 * is kept here.
 */
package com.zalrovo.hangul.ui.game

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalrovo.hangul.data.model.CrosswordCell
import com.zalrovo.hangul.data.model.CrosswordClue
import com.zalrovo.hangul.data.model.Direction
import com.zalrovo.hangul.ui.theme.correctGreen
import com.zalrovo.hangul.ui.theme.primaryIndigo
import com.zalrovo.hangul.ui.theme.primaryIndigoDark
import com.zalrovo.hangul.ui.theme.textPrimary

/**
 * Colour set for one clue: bg fills its cells, border outlines them normally, and accent outlines
 * them while the clue is active.
 */
data class PastelPalette(
    val bg: Color,
    val border: Color,
    val accent: Color
)

/**
 * Clues take these eight palettes in turn by their position in the clue list, so the first and
 * ninth clues share colours.
 */
val PASTEL_PALETTES = listOf(
    PastelPalette(Color(0xFFFFEBEE), Color(0xFFFFCDD2), Color(0xFFE57373)),
    PastelPalette(Color(0xFFE3F2FD), Color(0xFFBBDEFB), Color(0xFF64B5F6)),
    PastelPalette(Color(0xFFE8F5E9), Color(0xFFC8E6C9), Color(0xFF81C784)),
    PastelPalette(Color(0xFFFFF8E1), Color(0xFFFFECB3), Color(0xFFFFD54F)),
    PastelPalette(Color(0xFFF3E5F5), Color(0xFFE1BEE7), Color(0xFFBA68C8)),
    PastelPalette(Color(0xFFFBE9E7), Color(0xFFFFCCBC), Color(0xFFFF8A65)),
    PastelPalette(Color(0xFFE0F2F1), Color(0xFFB2DFDB), Color(0xFF4DB6AC)),
    PastelPalette(Color(0xFFEDE7F6), Color(0xFFD1C4E9), Color(0xFF9575CD))
)

/**
 * Picks the palette by the clue's position in clues, using equals, modulo the palette count. For
 * example, index 10 gives 10 % 8 = 2, the third palette. A null clue, or one not found (indexOf
 * returns -1, coerced to 0), gets the first palette.
 */
fun getCluePalette(clues: List<CrosswordClue>, clue: CrosswordClue?): PastelPalette {
    if (clue == null) return PASTEL_PALETTES[0]
    val idx = clues.indexOf(clue).coerceAtLeast(0)
    return PASTEL_PALETTES[idx % PASTEL_PALETTES.size]
}

@Composable
fun CrosswordGrid(
    grid: List<List<CrosswordCell>>,
    clues: List<CrosswordClue>,
    activeClue: CrosswordClue?,
    focusedRow: Int,
    focusedCol: Int,
    onCellClick: (Int, Int) -> Unit,
    modifier: Modifier = Modifier
) {
    // grid.size is used as both the row and the column count, so every row must have at least that
    // many cells or grid[r][c] throws.
    val size = grid.size
    BoxWithConstraints(modifier = modifier.fillMaxWidth(), contentAlignment = Alignment.TopCenter) {
        val availableWidth = maxWidth
        val gridPadding = 3.dp
        // Board takes the available width minus padding, but never less than 120.dp
        val boardSize = (availableWidth - gridPadding * 2).coerceAtLeast(120.dp)

        Surface(
            modifier = Modifier.size(boardSize),
            shape = RoundedCornerShape(16.dp),
            color = Color.Transparent,
            shadowElevation = 0.dp
        ) {
            Column(
                modifier = Modifier.fillMaxSize().padding(gridPadding),
                verticalArrangement = Arrangement.SpaceEvenly,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                for (r in 0 until size) {
                    // Rows share the height equally through weight(1f), and the cells in a row
                    // share the width the same way; aspectRatio(1f) keeps each cell square.
                    Row(
                        modifier = Modifier.fillMaxWidth().weight(1f),
                        horizontalArrangement = Arrangement.SpaceEvenly,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        for (c in 0 until size) {
                            val cell = grid[r][c]
                            val isCellFocused = r == focusedRow && c == focusedCol
                            
                            // Check clue associations
                            val matchingClues = clues.filter { isCellInClue(r, c, it) }
                            // This is false when no clue is active, because isCellInClue returns
                            // false for null.
                            val isCellInActiveClue = isCellInClue(r, c, activeClue)
                            // A crossing cell counts as completed as soon as any one of its words
                            // is complete. Each cell re-scans every clue and its letters, so the
                            // work grows with cells times clues times word length on every
                            // recomposition.
                            val isCompletedWord = matchingClues.any { isClueCompleted(grid, it) }

                            // Keyed on the callback and the coordinates, so the same lambda
                            // instance is reused across recompositions instead of a new one being
                            // built each time.
                            val onClick = remember(onCellClick, r, c) { { onCellClick(r, c) } }

                            GridCellView(
                                cell = cell,
                                matchingClues = matchingClues,
                                clues = clues,
                                activeClue = activeClue,
                                isFocused = isCellFocused,
                                isInActiveClue = isCellInActiveClue,
                                isCompletedWord = isCompletedWord,
                                gridSize = size,
                                onClick = onClick,
                                modifier = Modifier.weight(1f).aspectRatio(1f).padding(1.dp)
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun GridCellView(
    cell: CrosswordCell,
    matchingClues: List<CrosswordClue>,
    clues: List<CrosswordClue>,
    activeClue: CrosswordClue?,
    isFocused: Boolean,
    isInActiveClue: Boolean,
    isCompletedWord: Boolean,
    gridSize: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Blank cells draw as plain dark squares with no click handler and no text, and return before
    // any palette work.
    if (cell.isBlank) {
        Box(
            modifier = modifier
                .clip(RoundedCornerShape(4.dp))
                .background(Color(0xFF37474F))
        )
        return
    }

    // Palette and highlighting logic
    val primaryPalette = if (matchingClues.isNotEmpty()) {
        // The first matching clue sets the cell's main colours, and cells in no clue fall back to
        // the first palette.
        getCluePalette(clues, matchingClues.first())
    } else {
        PASTEL_PALETTES[0]
    }

    // Only a second crossing clue adds a gradient; any further clues through the cell do not
    // affect its colour.
    val secondaryPalette = if (matchingClues.size > 1) {
        getCluePalette(clues, matchingClues[1])
    } else null

    // Precedence is focus, then a completed word, then the two-clue gradient. Passing the same
    // colour twice in the last branch gives a solid fill through the same brush type.
    val bgBrush = when {
        isFocused -> Brush.linearGradient(listOf(Color(0xFFFFE082), Color(0xFFFFD54F)))
        isCompletedWord -> Brush.linearGradient(listOf(Color(0xFFC8E6C9), Color(0xFFA5D6A7)))
        secondaryPalette != null -> Brush.linearGradient(listOf(primaryPalette.bg, secondaryPalette.bg))
        else -> Brush.linearGradient(listOf(primaryPalette.bg, primaryPalette.bg))
    }

    // Same precedence as the background. Cells in the active clue take that clue's accent colour
    // rather than their own first clue's border.
    val borderColor = when {
        isFocused -> primaryIndigo
        isCompletedWord -> Color(0xFF388E3C)
        isInActiveClue -> {
             if (activeClue != null) getCluePalette(clues, activeClue).accent else primaryPalette.border
        }
        else -> primaryPalette.border
    }

    // The border is thickest on focus, middle for a completed word or the active clue, and thin
    // otherwise.
    val borderWidth = if (isFocused) 2.5.dp else if (isCompletedWord || isInActiveClue) 2.dp else 1.2.dp
    
    // Larger boards get smaller letters: size 5 gives 22.sp, size 6 gives 19.sp, and size 7 or
    // more gives 16.sp.
    val charFontSize = when {
        gridSize <= 5 -> 22.sp
        gridSize <= 6 -> 19.sp
        else -> 16.sp
    }

    val numberFontSize = if (gridSize <= 5) 9.5.sp else 8.sp

    Box(
        modifier = modifier
            .clip(RoundedCornerShape(6.dp))
            .background(bgBrush)
            .border(borderWidth, borderColor, RoundedCornerShape(6.dp))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // Clue number superscript
        val startNum = cell.clueNumberAcross ?: cell.clueNumberDown
        // The across number is preferred, so a cell that starts both an across and a down clue
        // shows only the across number.
        if (startNum != null) {
            Text(
                text = startNum.toString(),
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(start = 2.dp, top = 1.dp),
                color = when {
                    isFocused -> primaryIndigoDark
                    isCompletedWord -> Color(0xFF1B5E20)
                    else -> Color(0xFF546E7A)
                },
                fontSize = numberFontSize,
                fontWeight = FontWeight.ExtraBold
            )
        }

        // Hangul character
        val userChar = cell.userChar
        // Empty cells show no letter but stay clickable so they can be focused.
        if (userChar != null) {
            Text(
                text = userChar.toString(),
                color = when {
                    isCompletedWord -> Color(0xFF1B5E20)
                    // A letter revealed by a hint shows in green unless its word is already
                    // complete, which takes the completed colour first.
                    cell.isRevealedByHint -> correctGreen
                    else -> textPrimary
                },
                fontSize = charFontSize,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

// Helper checks
private fun isCellInClue(r: Int, c: Int, clue: CrosswordClue?): Boolean {
    // Spans are half-open. For example, an across clue at row 2, column 1 with length 3 covers
    // columns 1 to 3 of row 2 only.
    if (clue == null) return false
    if (clue.direction == Direction.ACROSS) {
        return r == clue.startRow && c >= clue.startCol && c < clue.startCol + clue.length
    } else {
        return c == clue.startCol && r >= clue.startRow && r < clue.startRow + clue.length
    }
}

/**
 * Walks the clue's cells in order and returns false at the first one that is off the grid, blank,
 * empty or wrong. A clue of length 0 returns true.
 */
fun isClueCompleted(grid: List<List<CrosswordCell>>, clue: CrosswordClue): Boolean {
    for (i in 0 until clue.length) {
        val rr = if (clue.direction == Direction.ACROSS) clue.startRow else clue.startRow + i
        val cc = if (clue.direction == Direction.ACROSS) clue.startCol + i else clue.startCol
        
        // Guards against a clue that runs past the grid edge, which would otherwise throw on
        // indexing.
        if (rr !in grid.indices || cc !in grid[rr].indices) return false
        val cell = grid[rr][cc]
        if (cell.isBlank || cell.userChar == null) return false
        // A cell must match correctChar exactly; a filled but wrong letter makes the whole word
        // incomplete.
        if (cell.userChar != cell.correctChar) return false
    }
    return true
}
