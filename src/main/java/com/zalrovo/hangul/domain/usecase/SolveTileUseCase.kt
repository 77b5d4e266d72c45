/*
 * Updates a crossword stage when the player places a letter tile, erases a cell or takes a hint,
 * and always builds a new stage from copies instead of changing the input. Each placing path (easy
 * tap, normal tap, hint) follows the same order: pick a target cell, rebuild the grid and tile
 * pool, judge clear or fail on that intermediate stage, then choose the next focus cell and
 * rebuild the grid so that only that cell is focused. Clue cells are walked from the start cell
 * along columns for ACROSS and along rows otherwise, and coordinates outside the grid are skipped.
 * Tiles are tracked by the isUsed flag in the pool.
 */
package com.zalrovo.hangul.domain.usecase

import com.zalrovo.hangul.data.model.CrosswordCell
import com.zalrovo.hangul.data.model.CrosswordClue
import com.zalrovo.hangul.data.model.CrosswordStage
import com.zalrovo.hangul.data.model.Direction

import com.zalrovo.hangul.data.model.TileItem

/**
 * 타일을 선택하거나 해제할 때 스테이지 상태를 업데이트하는 로직
 */
class SolveTileUseCase {

    /**
     * 쉬움 모드 전용 타일 터치 처리
     * activeClue 안에서 같은 글자의 빈 칸을 먼저 찾고, 없으면 전체 그리드에서 첫 번째로 맞는 빈 칸에 채움
     */
    fun processEasyTileTap(stage: CrosswordStage, tile: TileItem, activeClue: CrosswordClue? = null): TileSolveResult? {
        // A tile already marked used cannot be placed again, and null tells the caller that
        // nothing changed.
        if (tile.isUsed) return null
        
        // targetCell stays null until a non-blank, unfilled cell whose answer equals the tile's
        // character is found; matchedClue starts as activeClue so that focus follows the clue
        // being worked on.
        var targetCell: Pair<Int, Int>? = null
        var matchedClue: CrosswordClue? = activeClue

        // 1. activeClue 내부에서 빈 칸 찾기 (순서대로)
        if (activeClue != null) {
            // Walks the active clue in order: an ACROSS clue at (2,1) with length 3 checks (2,1),
            // (2,2) and (2,3).
            for (i in 0 until activeClue.length) {
                val r = if (activeClue.direction == Direction.ACROSS) activeClue.startRow else activeClue.startRow + i
                val c = if (activeClue.direction == Direction.ACROSS) activeClue.startCol + i else activeClue.startCol
                if (r in stage.grid.indices && c in stage.grid[r].indices) {
                    val cell = stage.grid[r][c]
                    if (!cell.isBlank && cell.userChar == null && cell.correctChar == tile.character) {
                        targetCell = Pair(r, c)
                        matchedClue = activeClue
                        break
                    }
                }
            }
        }

        // 2. activeClue에서 못 찾았거나 결과가 없으면 전체 그리드에서 같은 글자 찾기
        if (targetCell == null) {
            // Row-major scan, so the topmost and then leftmost matching empty cell in the whole
            // grid wins.
            for (r in stage.grid.indices) {
                for (c in stage.grid[r].indices) {
                    val cell = stage.grid[r][c]
                    if (!cell.isBlank && cell.userChar == null && cell.correctChar == tile.character) {
                        // The first clue in list order that contains the cell becomes the matched
                        // clue, so a crossing cell is tied to whichever of its two clues comes
                        // first; if no clue contains it, activeClue is kept.
                        targetCell = Pair(r, c)
                        // 이 셀이 어떤 가로/세로 클루에 속하는지 재설정하여 매칭 클루 동기화
                        matchedClue = stage.clues.find { isCellInClue(r, c, it) } ?: activeClue
                        break
                    }
                }
                // The inner break only leaves the column loop, so this check stops the row loop as
                // well.
                if (targetCell != null) break
            }
        }

        // No empty cell in the grid expects this tile's letter, so the tap is rejected without any
        // change.
        if (targetCell == null) return null
        val (tr, tc) = targetCell
        
        // 1. 그리드와 타일 상태 업데이트
        val newGrid = stage.grid.mapIndexed { i, row ->
            row.mapIndexed { j, cell ->
                if (i == tr && j == tc) cell.copy(userChar = tile.character)
                else cell
            }
        }
        // Only the tile with the tapped id is consumed, even when other tiles share its character.
        val newTilePool = stage.tilePool.map {
            if (it.id == tile.id) it.copy(isUsed = true) else it
        }
        
        // Status is judged on the filled grid before focus flags change, because the check reads
        // only userChar and correctChar.
        val intermediateStage = stage.copy(grid = newGrid, tilePool = newTilePool)
        
        // 2. 상태 체크 (성공/실패)
        val (isClear, isFailed) = checkStageStatus(intermediateStage)

        // 3. 포커스 자동 이동
        val (nextR, nextC, nextClue) = findNextFocusCell(newGrid, stage.clues, tr, tc, matchedClue)
        
        // Every other cell has isFocused cleared; for a next focus of (1,4), only grid[1][4] ends
        // up focused.
        val finalGrid = newGrid.mapIndexed { i, row ->
            row.mapIndexed { j, cell ->
                cell.copy(isFocused = (i == nextR && j == nextC))
            }
        }
        
        return TileSolveResult(
            intermediateStage.copy(grid = finalGrid),
            nextR,
            nextC,
            nextClue,
            isClear,
            isFailed
        )
    }

    /**
     * 보통 모드 전용 타일 터치 처리 (포커스된 칸에만 채움, 덮어쓰기 허용)
     */
    fun processNormalTileTap(
        stage: CrosswordStage,
        tile: TileItem,
        focusedRow: Int,
        focusedCol: Int,
        activeClue: CrosswordClue?
    ): TileSolveResult? {
        if (tile.isUsed) return null
        // Columns are checked against the width of the first row, and a focus outside the grid
        // rejects the tap.
        if (focusedRow !in stage.grid.indices || focusedCol !in stage.grid[0].indices) return null
        
        val targetCell = stage.grid[focusedRow][focusedCol]
        // Blank cells and hint-revealed cells are locked in this mode.
        if (targetCell.isBlank || targetCell.isRevealedByHint) return null

        // 1. 그리드와 타일 상태 업데이트 (이미 글자가 있다면 덮어씌움)
        val newTilePool = stage.tilePool.let { pool ->
            val oldChar = targetCell.userChar
            // If the focused cell already holds a letter, a tile with that letter is returned to
            // the pool before the tapped tile is consumed by the trailing map.
            if (oldChar != null) {
                var restored = false
                pool.map {
                    // restored limits the return to the first used tile with that character in
                    // pool order, so with two used '가' tiles only the earlier one in the list
                    // becomes free, whichever was actually placed.
                    if (!restored && it.character == oldChar && it.isUsed) {
                        restored = true
                        it.copy(isUsed = false)
                    } else it
                }
            } else pool
        }.map { if (it.id == tile.id) it.copy(isUsed = true) else it }

        // The focused cell is overwritten whether or not its current letter was already correct.
        val newGrid = stage.grid.mapIndexed { i, row ->
            row.mapIndexed { j, cell ->
                if (i == focusedRow && j == focusedCol) cell.copy(userChar = tile.character)
                else cell
            }
        }
        
        val intermediateStage = stage.copy(grid = newGrid, tilePool = newTilePool)
        
        // 2. 상태 체크
        val (isClear, isFailed) = checkStageStatus(intermediateStage)

        // 3. 포커스 자동 이동
        val (nextR, nextC, nextClue) = findNextFocusCell(newGrid, stage.clues, focusedRow, focusedCol, activeClue)
        
        val finalGrid = newGrid.mapIndexed { i, row ->
            row.mapIndexed { j, cell ->
                cell.copy(isFocused = (i == nextR && j == nextC))
            }
        }
        
        return TileSolveResult(
            intermediateStage.copy(grid = finalGrid),
            nextR,
            nextC,
            nextClue,
            isClear,
            isFailed
        )
    }

    /**
     * Picks the focus after a cell is filled in three tiers: an empty cell later in the current
     * clue, otherwise the clue's first empty cell; then the first empty cell of the nearest clue
     * that still has one; otherwise the current position. Hint-revealed cells count as filled
     * because only userChar is checked.
     */
    private fun findNextFocusCell(
        grid: List<List<CrosswordCell>>,
        clues: List<CrosswordClue>,
        currentR: Int,
        currentC: Int,
        currentClue: CrosswordClue?
    ): Triple<Int, Int, CrosswordClue?> {
        // 1. 현재 클루 내에서 빈 칸 찾기 (순서대로, 현재 칸 이후 우선)
        if (currentClue != null) {
            val emptyInWord = mutableListOf<Pair<Int, Int>>()
            for (i in 0 until currentClue.length) {
                val r = if (currentClue.direction == Direction.ACROSS) currentClue.startRow else currentClue.startRow + i
                val c = if (currentClue.direction == Direction.ACROSS) currentClue.startCol + i else currentClue.startCol
                if (r in grid.indices && c in grid[r].indices) {
                    val cell = grid[r][c]
                    if (!cell.isBlank && cell.userChar == null) {
                        emptyInWord.add(Pair(r, c))
                    }
                }
            }
            // Example: an ACROSS clue on row 0, columns 0 to 4, with empty cells at columns 1 and
            // 3: from column 2 it picks column 3, and from column 4 nothing lies after, so it
            // wraps to column 1.
            if (emptyInWord.isNotEmpty()) {
                // 현재 셀 이후에 빈 칸이 있으면 우선 선택
                val nextAfterCurrent = emptyInWord.firstOrNull { (r, c) ->
                    if (currentClue.direction == Direction.ACROSS) r == currentR && c > currentC
                    else c == currentC && r > currentR
                } ?: emptyInWord.first()
                return Triple(nextAfterCurrent.first, nextAfterCurrent.second, currentClue)
            }
        }
        
        // 2. 전체 클루에서 아직 '빈 칸'이 남아있는 다음 문제 찾기
        val uncompletedClues = clues.filter { clue ->
            (0 until clue.length).any { i ->
                val r = if (clue.direction == Direction.ACROSS) clue.startRow else clue.startRow + i
                val c = if (clue.direction == Direction.ACROSS) clue.startCol + i else clue.startCol
                r in grid.indices && c in grid[r].indices && !grid[r][c].isBlank && grid[r][c].userChar == null
            }
        }
        // Distance is |startRow - currentR| + |startCol - currentC|, and minByOrNull keeps the
        // first minimum, so from (3,3) clues starting at (3,0) and (1,2) both score 3 and the one
        // listed earlier wins.
        if (uncompletedClues.isNotEmpty()) {
            // 현재 칸 근처에서 가장 가까운 미완성 클루
            val closestClue = uncompletedClues.minByOrNull { clue ->
                val dr = clue.startRow - currentR
                val dc = clue.startCol - currentC
                Math.abs(dr) + Math.abs(dc)
            } ?: uncompletedClues.first()
            // 해당 클루의 첫 번째 빈 칸으로 포커스
            for (i in 0 until closestClue.length) {
                // The filter above guarantees this clue has an empty in-grid cell, so this loop
                // returns.
                val r = if (closestClue.direction == Direction.ACROSS) closestClue.startRow else closestClue.startRow + i
                val c = if (closestClue.direction == Direction.ACROSS) closestClue.startCol + i else closestClue.startCol
                if (r in grid.indices && c in grid[r].indices) {
                    val cell = grid[r][c]
                    if (!cell.isBlank && cell.userChar == null) {
                        return Triple(r, c, closestClue)
                    }
                }
            }
        }
        
        // 3. 모든 칸이 다 차있다면 현재 칸 유지
        return Triple(currentR, currentC, currentClue)
    }

    /**
     * 빈칸 처리를 위한 보조 메서드 (칸의 글자를 지우고 타일을 사용 가능 상태로 되돌림)
     */
    fun removeCellChar(stage: CrosswordStage, row: Int, col: Int): CrosswordStage {
        // The same stage object comes back unchanged for out-of-range coordinates and for blank,
        // empty or hint-revealed cells.
        if (row !in stage.grid.indices || col !in stage.grid[row].indices) return stage
        val cell = stage.grid[row][col]
        if (cell.isBlank || cell.userChar == null || cell.isRevealedByHint) return stage
        val removedChar = cell.userChar
        // As in the normal tap, only the first used tile with the removed character in pool order
        // is freed.
        var restored = false
        val newTilePool = stage.tilePool.map { item ->
            if (!restored && removedChar != null && item.character == removedChar && item.isUsed) {
                restored = true
                item.copy(isUsed = false)
            } else item
        }
        // The cleared cell becomes focused; other cells keep their current isFocused values, and
        // no clear or fail status is computed here.
        val newGrid = stage.grid.mapIndexed { i, r ->
            r.mapIndexed { j, c ->
                if (i == row && j == col) c.copy(userChar = null, isFocused = true)
                else c
            }
        }
        return stage.copy(grid = newGrid, tilePool = newTilePool)
    }

    /**
     * 빈 칸 중 무작위로 하나를 정답으로 채워주는 힌트 기능
     */
    fun applyHint(stage: CrosswordStage, activeClue: CrosswordClue?): TileSolveResult? {
        // 1. 현재 활성 클루(activeClue)의 빈 칸 찾기
        val emptyCells = mutableListOf<Pair<Int, Int>>()
        // Hint candidates come first from the active clue, and hint-revealed cells are excluded.
        if (activeClue != null) {
            for (i in 0 until activeClue.length) {
                val r = if (activeClue.direction == Direction.ACROSS) activeClue.startRow else activeClue.startRow + i
                val c = if (activeClue.direction == Direction.ACROSS) activeClue.startCol + i else activeClue.startCol
                if (r in stage.grid.indices && c in stage.grid[r].indices) {
                    val cell = stage.grid[r][c]
                    if (!cell.isBlank && cell.userChar == null && !cell.isRevealedByHint) {
                        emptyCells.add(Pair(r, c))
                    }
                }
            }
        }
        
        // 2. activeClue에 빈 칸이 없거나 activeClue가 null일 경우 전체 맵에서 빈 칸 찾기 (fallback)
        if (emptyCells.isEmpty()) {
            // Falls back to every empty, non-hinted cell in the grid when the active clue offers
            // none or is null.
            for (r in stage.grid.indices) {
                for (c in stage.grid[r].indices) {
                    val cell = stage.grid[r][c]
                    if (!cell.isBlank && cell.userChar == null && !cell.isRevealedByHint) {
                        emptyCells.add(Pair(r, c))
                    }
                }
            }
        }
        // Null means every non-blank cell is already filled or revealed.
        if (emptyCells.isEmpty()) return null
        
        // 무작위 후보 선정
        val (hr, hc) = emptyCells.random()
        // The cell was picked uniformly at random from the candidates with Kotlin's random(), so
        // repeated calls on the same stage can give different cells.
        val targetCell = stage.grid[hr][hc]
        val answerChar = targetCell.correctChar
        
        // 2. 타일 풀에서 해당 글자 중 아직 사용되지 않은 첫 번째를 찾아 소진 처리!
        var usedTile = false
        // usedTile limits consumption to the first unused tile carrying the answer; if the pool
        // has none, the pool is left as it is and the cell is still filled.
        val newTilePool = stage.tilePool.map { tile ->
            if (!usedTile && tile.character == answerChar && !tile.isUsed) {
                usedTile = true
                tile.copy(isUsed = true)
            } else {
                tile
            }
        }
        
        // 3. 그리드 셀 채우기 (힌트로 공개된 칸으로 isRevealedByHint 활성화)
        val newGrid = stage.grid.mapIndexed { i, row ->
            row.mapIndexed { j, cell ->
                if (i == hr && j == hc) {
                    // isRevealedByHint locks the cell against normal-mode overwrites, against
                    // removeCellChar and against later hints.
                    cell.copy(userChar = answerChar, isRevealedByHint = true)
                } else {
                    cell
                }
            }
        }
        
        val intermediateStage = stage.copy(grid = newGrid, tilePool = newTilePool)
        
        // 4. 상태 체크 및 포커스 자동 이동 (다음 빈칸 찾기)
        val (isClear, isFailed) = checkStageStatus(intermediateStage)
        // The search starts from the hinted cell but keeps activeClue, even when the hint came
        // from the grid-wide fallback.
        val (nextR, nextC, nextClue) = findNextFocusCell(newGrid, stage.clues, hr, hc, activeClue)
        
        val finalGrid = newGrid.mapIndexed { i, row ->
            row.mapIndexed { j, cell ->
                cell.copy(isFocused = (i == nextR && j == nextC))
            }
        }
        
        return TileSolveResult(
            intermediateStage.copy(grid = finalGrid),
            nextR,
            nextC,
            nextClue,
            isClear,
            isFailed
        )
    }

    /**
     * 스테이지 완료 여부(클리어) 또는 모든 칸이 채워졌으나 틀린 칸이 있는 경우(실패) 체크
     */
    private fun checkStageStatus(stage: CrosswordStage): Pair<Boolean, Boolean> {
        // Only non-blank cells count: an empty one clears both flags, and a wrong letter clears
        // isAllCorrect.
        var isAllFilled = true
        var isAllCorrect = true
        for (row in stage.grid) {
            for (cell in row) {
                if (!cell.isBlank) {
                    if (cell.userChar == null) {
                        isAllFilled = false
                        isAllCorrect = false
                    } else if (cell.userChar != cell.correctChar) {
                        isAllCorrect = false
                    }
                }
            }
        }
        // Clear needs every cell filled and right; failed means all filled with at least one wrong
        // letter, and both are false while any cell is empty. Example: ten cells, nine right and
        // one wrong gives (false, true); a grid with no non-blank cells gives (true, false).
        val isClear = isAllFilled && isAllCorrect
        val isFailed = isAllFilled && !isAllCorrect
        return Pair(isClear, isFailed)
    }

    /**
     * The range is half-open along the clue's direction: an ACROSS clue at (2,1) with length 3
     * contains (2,3) but not (2,4).
     */
    private fun isCellInClue(r: Int, c: Int, clue: CrosswordClue): Boolean {
        return if (clue.direction == Direction.ACROSS) {
            r == clue.startRow && c >= clue.startCol && c < clue.startCol + clue.length
        } else {
            c == clue.startCol && r >= clue.startRow && r < clue.startRow + clue.length
        }
    }
}
