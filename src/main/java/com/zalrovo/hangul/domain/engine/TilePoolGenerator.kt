package com.zalrovo.hangul.domain.engine

import com.zalrovo.hangul.data.model.CrosswordCell
import com.zalrovo.hangul.data.model.CrosswordClue
import com.zalrovo.hangul.data.model.Direction
import com.zalrovo.hangul.data.model.TileItem
import java.util.UUID

object TilePoolGenerator {
    /**
     * 1. 클린 그리드의 정답(correctChar)으로부터,
     * 2. starterLetters(안내 글자) 레이아웃을 새로 구성하고,
     * 3. 키패드에 배당할 타일들을 빈 채움 칸의 정답들로만 구성하여 반환합니다.
     */
    fun generateLayoutWithStarterLetters(
        cleanGrid: List<List<CrosswordCell>>,
        clues: List<CrosswordClue>
    ): Pair<List<List<CrosswordCell>>, List<TileItem>> {
        val nonBlankCells = cleanGrid.flatten().filter { !it.isBlank }
        if (nonBlankCells.isEmpty()) return cleanGrid to emptyList()

        // 1. 공개할 안내 글자(Starter Letters) 선정
        val targetStarterCount = clues.size.coerceAtMost(nonBlankCells.size - 1).coerceAtLeast(1)
        val selectedStarterPositions = mutableSetOf<Pair<Int, Int>>()

        // 각 단어(Clue)가 포함하고 있는 글자 위치들을 미리 캐싱
        val clueCellsMap = clues.associateWith { clue ->
            val list = mutableListOf<Pair<Int, Int>>()
            for (i in 0 until clue.length) {
                val r = if (clue.direction == Direction.ACROSS) clue.startRow else clue.startRow + i
                val c = if (clue.direction == Direction.ACROSS) clue.startCol + i else clue.startCol
                // Off-grid or blank positions are dropped, so a list can be shorter than
                // clue.length.
                if (r in cleanGrid.indices && c in cleanGrid[r].indices && !cleanGrid[r][c].isBlank) {
                    list.add(r to c)
                }
            }
            list
        }

        // Random order decides which clues get a starter when the target is below the clue count.
        val shuffledClues = clues.shuffled()

        // [1단계] 각 단어(Clue)마다 최소 1개 글자가 공개되도록 시작 안내 글자 후보 선정
        for (clue in shuffledClues) {
            if (selectedStarterPositions.size >= targetStarterCount) break
            
            val candidates = clueCellsMap[clue] ?: continue
            val validStarterCandidates = candidates.filter { pos ->
                !selectedStarterPositions.contains(pos) && canAddStarterPosition(pos, selectedStarterPositions, clues, clueCellsMap)
            }

            if (validStarterCandidates.isNotEmpty()) {
                val newlySelected = validStarterCandidates.shuffled().first()
                selectedStarterPositions.add(newlySelected)
            }
        }

        // [2단계] 목표 안내 글자 개수에 부족한 경우 무작위로 글자 추가하여 개수 채우기
        if (selectedStarterPositions.size < targetStarterCount) {
            // The target can still go unmet if every remaining position would push some word over
            // its limit.
            val allNonBlankPositions = nonBlankCells.map { it.row to it.col }
            val availableRemaining = allNonBlankPositions
                .filter { !selectedStarterPositions.contains(it) }
                .shuffled()

            for (pos in availableRemaining) {
                if (selectedStarterPositions.size >= targetStarterCount) break
                // 글자를 추가했을 때 어떤 단어에서도 공개 글자 수가 단어 길이의 절반을 넘지 않는지 검사
                if (canAddStarterPosition(pos, selectedStarterPositions, clues, clueCellsMap)) {
                    selectedStarterPositions.add(pos)
                }
            }
        }

        // 선정된 시작 안내 글자 위치에 userChar를 채우고 힌트 칸처럼 isRevealedByHint를 true로 부여하여 레이아웃 구성
        val updatedGrid = cleanGrid.map { row ->
            row.map { cell ->
                if (!cell.isBlank && selectedStarterPositions.contains(cell.row to cell.col)) {
                    // Every cell is rebuilt, so earlier user input and hint flags never carry
                    // over.
                    cell.copy(
                        userChar = cell.correctChar,
                        isRevealedByHint = true
                    )
                } else {
                    cell.copy(
                        userChar = null,
                        isRevealedByHint = false
                    )
                }
            }
        }

        // 3. 빈 채움값 칸들의 목록 타일 생성
        val tileItems = nonBlankCells
            .filter { !selectedStarterPositions.contains(it.row to it.col) }
            .map { cell ->
                TileItem(
                    id = UUID.randomUUID().toString(),
                    character = cell.correctChar,
                    isUsed = false
                )
            }
            .shuffled()

        // One tile per unrevealed playable cell; repeated characters get separate tiles, told
        // apart by their UUID.
        return updatedGrid to tileItems
    }

    /**
     * 특정 글자를 시작 안내글자 후보로 추가했을 때, 해당 글자와 연관된 모든 단어(가로/세로)의 공개 글자 수가
     * 단어 길이의 1/2을 초과하지 않는지 검사합니다. (허용 한도는 최소 1개)
     */
    private fun canAddStarterPosition(
        pos: Pair<Int, Int>,
        currentSelected: Set<Pair<Int, Int>>,
        clues: List<CrosswordClue>,
        clueCellsMap: Map<CrosswordClue, List<Pair<Int, Int>>>
    ): Boolean {
        val tempSelected = currentSelected + pos

        for (clue in clues) {
            val cellsInClue = clueCellsMap[clue] ?: continue
            // Only words passing through pos are checked, which covers both the across and down
            // words crossing it.
            if (cellsInClue.contains(pos)) {
                val revealed = cellsInClue.count { tempSelected.contains(it) }
                // Half the length rounded down, at least 1: length 5 allows 2, length 3 allows 1,
                // length 1 allows 1.
                val maxAllowed = (clue.length * 0.5f).toInt().coerceAtLeast(1)

                if (revealed > maxAllowed) {
                    return false
                }
            }
        }
        return true
    }

}
