/*
 * For each of stages 1 to 3, lays out starter letters 30 times on the clean template and checks
 * each layout. No word may show more starters than its cap, and a word may show none only when
 * each of its cells belongs to a crossing word already at its cap. Starters must carry the correct
 * letter, other open cells must be empty, and the tile pool must hold exactly the open cells'
 * letters under distinct ids.
 */
package com.zalrovo.hangul.game

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.zalrovo.hangul.data.model.CrosswordClue
import com.zalrovo.hangul.data.model.Direction
import com.zalrovo.hangul.data.repository.StageRepository
import com.zalrovo.hangul.domain.engine.TilePoolGenerator
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TilePoolGeneratorTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    /**
     * Lists the (row, col) of each letter of a clue: across at (0,0) with length 3 gives (0,0),
     * (0,1), (0,2), while down steps through rows instead.
     */
    private fun cells(clue: CrosswordClue) = (0 until clue.length).map { i ->
        if (clue.direction == Direction.ACROSS) clue.startRow to clue.startCol + i else clue.startRow + i to clue.startCol
    }

    @Test
    fun startersAreSpreadCappedAtHalfAWordAndEveryOtherCellGetsATile() = runBlocking {
        val repo = StageRepository(ctx)
        for (number in 1..3) {
            val (clean, clues) = repo.getCleanStageTemplate(number)!!
            // Every one of the repeated layouts must pass, not just the first.
            repeat(30) {
                val (grid, tiles) = TilePoolGenerator.generateLayoutWithStarterLetters(clean, clues)
                val revealed = grid.flatten().filter { it.isRevealedByHint }.map { it.row to it.col }.toSet()
                // The cap is half the length rounded down but at least 1: length 2 or 3 gives 1,
                // and length 4 gives 2.
                val cap = { clue: CrosswordClue -> (clue.length / 2).coerceAtLeast(1) }
                for (clue in clues) {
                    val shown = cells(clue).count { it in revealed }
                    assertTrue("${clue.word}: $shown revealed", shown <= cap(clue))
                    if (shown == 0) {
                        // only where every cell of the word is held back by a crossing word at its cap
                        assertTrue(clue.word, cells(clue).all { pos ->
                            clues.any { other -> other != clue && pos in cells(other) && cells(other).count { it in revealed } == cap(other) }
                        })
                    }
                }
                assertTrue(grid.flatten().filter { it.isRevealedByHint }.all { it.userChar == it.correctChar })
                val open = grid.flatten().filter { !it.isBlank && !it.isRevealedByHint }
                assertTrue(open.all { it.userChar == null })
                // Sorted lists compare as multisets, so repeated letters must match in count.
                assertEquals(open.map { it.correctChar }.sorted(), tiles.map { it.character }.sorted())
                // Tile ids must be unique across the pool.
                assertEquals(tiles.size, tiles.map { it.id }.toSet().size)
            }
        }
    }
}
