/*
 * Exercises SolveTileUseCase on a hand-built 2x2 stage without Android: placing tiles by tap, the
 * easy tap when the focused cell is locked, taking a letter back, hints, and the clear and fail
 * results. Each call returns a result whose updatedStage is passed into the next call, so steps
 * chain. Tiles are looked up by id in whichever stage is being checked, since each result carries
 * its own pool.
 */
package com.zalrovo.hangul.game

import com.zalrovo.hangul.data.model.CrosswordCell
import com.zalrovo.hangul.data.model.CrosswordClue
import com.zalrovo.hangul.data.model.CrosswordStage
import com.zalrovo.hangul.data.model.Direction
import com.zalrovo.hangul.data.model.TileItem
import com.zalrovo.hangul.domain.usecase.SolveTileUseCase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

/** 가나 across and 가다 down crossing at (0,0), with 가 given as a starter. */
class SolveTileUseCaseTest {
    /**
     * Both clues start at (0,0) with length 2: across covers (0,0) and (0,1), and down covers
     * (0,0) and (1,0).
     */
    private val across = CrosswordClue("a1", 1, Direction.ACROSS, "가나", "", 0, 0, 2)
    private val down = CrosswordClue("d1", 1, Direction.DOWN, "가다", "", 0, 0, 2)
    /**
     * (1,1) is blank and (0,0) is a starter, so the only open cells are (0,1) and (1,0), matching
     * the two tiles.
     */
    private val stage = CrosswordStage(
        stageNumber = 1, title = "t", gridSize = 2, difficulty = 1, clues = listOf(across, down),
        grid = listOf(
            listOf(CrosswordCell(0, 0, '가', userChar = '가', isRevealedByHint = true), CrosswordCell(0, 1, '나')),
            listOf(CrosswordCell(1, 0, '다'), CrosswordCell(1, 1, ' ', isBlank = true))
        ),
        tilePool = listOf(TileItem("n", '나'), TileItem("d", '다'))
    )
    private val useCase = SolveTileUseCase()
    private fun tile(s: CrosswordStage, id: String) = s.tilePool.first { it.id == id }

    @Test
    fun normalTapPlacesMovesFocusAndOverwritingFreesTheOldTile() {
        // A wrong letter is still placed: putting 다 into (0,1) is accepted.
        val wrong = useCase.processNormalTileTap(stage, tile(stage, "d"), 0, 1, across)!!
        assertEquals('다', wrong.updatedStage.grid[0][1].userChar)
        // Across is now full, so focus jumps to (1,0), the empty cell of the down word.
        assertEquals(1 to 0, wrong.nextFocusedRow to wrong.nextFocusedCol)   // on to the unfinished down word
        assertEquals(down, wrong.nextActiveClue)

        // Overwriting (0,1) with 나 returns the 다 tile to the pool.
        val fixed = useCase.processNormalTileTap(wrong.updatedStage, tile(wrong.updatedStage, "n"), 0, 1, across)!!
        assertEquals('나', fixed.updatedStage.grid[0][1].userChar)
        assertFalse(tile(fixed.updatedStage, "d").isUsed)
        assertTrue(tile(fixed.updatedStage, "n").isUsed)
        // A tile already in use is refused with null.
        assertNull(useCase.processNormalTileTap(fixed.updatedStage, tile(fixed.updatedStage, "n"), 1, 0, down)) // used tile
    }

    @Test
    fun lockedCellFallsBackToTheEasyTapAndTakingBackFreesTheTile() {
        // (0,0) holds a starter, so a normal tap there gives null.
        assertNull(useCase.processNormalTileTap(stage, tile(stage, "d"), 0, 0, across))
        // Given no cell, the easy tap puts 다 at (1,0), the cell whose answer is 다, not at across's
        // empty (0,1); focus then moves to (0,1).
        val easy = useCase.processEasyTileTap(stage, tile(stage, "d"), across)!!
        assertEquals('다', easy.updatedStage.grid[1][0].userChar)
        assertEquals(0 to 1, easy.nextFocusedRow to easy.nextFocusedCol)

        // Removing from (1,0) clears the letter and frees its tile.
        val back = useCase.removeCellChar(easy.updatedStage, 1, 0)
        assertNull(back.grid[1][0].userChar)
        assertFalse(tile(back, "d").isUsed)
        // Removing from a starter changes nothing and returns the very same stage object.
        assertSame(back, useCase.removeCellChar(back, 0, 0))   // a starter stays
    }

    @Test
    fun hintFillsACellAndSpendsItsTile() {
        // With across active, the hint fills across's only open cell (0,1) and spends the 나 tile,
        // leaving 다 free.
        val hinted = useCase.applyHint(stage, across)!!
        val cell = hinted.updatedStage.grid[0][1]
        assertEquals('나', cell.userChar)
        assertTrue(cell.isRevealedByHint)
        assertTrue(tile(hinted.updatedStage, "n").isUsed)
        assertFalse(tile(hinted.updatedStage, "d").isUsed)
    }

    @Test
    fun allCellsRightClearsAndAWrongOneFails() {
        val first = useCase.processNormalTileTap(stage, tile(stage, "n"), 0, 1, across)!!
        // One open cell is still empty, so the stage is neither cleared nor failed.
        assertFalse(first.isStageClear || first.isStageFailed)
        val clear = useCase.processNormalTileTap(first.updatedStage, tile(first.updatedStage, "d"), 1, 0, down)!!
        // Both open cells now hold their correct letters, which clears the stage.
        assertTrue(clear.isStageClear)
        assertFalse(clear.isStageFailed)

        val swapped = useCase.processNormalTileTap(stage, tile(stage, "d"), 0, 1, across)!!
        // Every open cell is filled but with the letters swapped, so the result is failed rather
        // than cleared.
        val failed = useCase.processNormalTileTap(swapped.updatedStage, tile(swapped.updatedStage, "n"), 1, 0, down)!!
        assertTrue(failed.isStageFailed)
        assertFalse(failed.isStageClear)
    }
}
