/*
 * Renders a fixed-height clue bar that shows up to two clues for the focused grid cell, one per
 * line, with a scrollable single-line text and a numbered direction badge. ClueBar picks the clues
 * and SingleClueItem draws each one. SingleClueItem gets its colours from the completion check and
 * palette lookup, both from the full grid and clue list. Tapping anywhere on the bar calls
 * onSwitchDirection.
 */
package com.zalrovo.hangul.ui.game

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.zalrovo.hangul.data.model.CrosswordCell
import com.zalrovo.hangul.data.model.CrosswordClue
import com.zalrovo.hangul.data.model.Direction

@Composable
fun ClueBar(
    grid: List<List<CrosswordCell>>,
    activeClue: CrosswordClue?,
    clues: List<CrosswordClue>,
    focusedRow: Int = -1,
    focusedCol: Int = -1,
    isExpandedMode: Boolean = false,
    modifier: Modifier = Modifier,
    onSwitchDirection: () -> Unit = {}
) {
    // 확대 모드일 때는 폰트 사이즈를 키움 (13.5.sp / 12.sp)
    val clueFontSize = if (isExpandedMode) 13.5.sp else 12.sp
    
    // 힌트창 영역 높이: 둘 다 표시하기 위해 고정 높이 확장 (78dp / 70dp)
    val barHeight = if (isExpandedMode) 78.dp else 70.dp

    // 교차점 여부 판별 및 가로/세로 순서 정렬
    val matchingClues = remember(focusedRow, focusedCol, clues, activeClue) {
        // The default -1 for either coordinate means no cell is focused, so only the active clue
        // can be shown.
        if (focusedRow >= 0 && focusedCol >= 0) {
            val list = clues.filter { c -> isCellInClue(focusedRow, focusedCol, c) }
            if (list.isNotEmpty()) {
                // Enums compare by declaration order, so the clue whose direction is declared
                // first in Direction fills the top line when two clues cross at the cell.
                list.sortedBy { c -> c.direction }
            } else {
                // A focused cell that lies in no clue, such as a cell outside every word, falls
                // back to the active clue, so the bar is not left empty.
                if (activeClue != null) listOf(activeClue) else emptyList()
            }
        } else {
            if (activeClue != null) listOf(activeClue) else emptyList()
        }
    }

    // Only the first two matches are shown; any further overlapping clues are dropped.
    val firstClue = matchingClues.getOrNull(0)
    val secondClue = matchingClues.getOrNull(1)

    // The click handler covers the whole bar, including the empty placeholder state, so it can
    // fire even when no clue is shown.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .height(barHeight)
            .padding(horizontal = 10.dp, vertical = 2.dp)
            .clickable(onClick = onSwitchDirection),
        shape = RoundedCornerShape(12.dp),
        color = Color.Transparent,
        shadowElevation = 0.dp
    ) {
        Column(
            modifier = Modifier
                .padding(horizontal = 10.dp, vertical = 6.dp)
                .fillMaxSize(),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start
        ) {
            // 두 번째 힌트가 없으면 빈 공간으로 채움
            if (firstClue != null) {
                SingleClueItem(firstClue, grid, clues, clueFontSize)
            } else {
                // The placeholder keeps a fixed 12.sp and does not follow the expanded-mode font
                // size.
                Text(
                    text = "퍼즐의 빈 칸을 터치해 단어를 시작하세요.",
                    modifier = Modifier.fillMaxWidth(),
                    color = Color.Gray,
                    fontSize = 12.sp
                )
            }

            if (secondClue != null) {
                SingleClueItem(secondClue, grid, clues, clueFontSize)
            } else {
                // The spacer stands in for the missing second row, so SpaceBetween still pins the
                // first clue to the top instead of letting it float.
                Spacer(modifier = Modifier.fillMaxWidth().height(22.dp))
            }
        }
    }
}

@Composable
private fun SingleClueItem(
    clue: CrosswordClue,
    grid: List<List<CrosswordCell>>,
    clues: List<CrosswordClue>,
    clueFontSize: TextUnit
) {
    val isCompleted = isClueCompleted(grid, clue)
    val palette = getCluePalette(clues, clue)

    // 힌트가 바뀌면 스크롤을 처음으로 되돌림
    val scrollState = rememberScrollState()
    // Keyed on the clue id, so the effect reruns only when a different clue lands in this slot.
    // Each of the two call sites keeps its own scroll state.
    LaunchedEffect(clue.id) {
        scrollState.scrollTo(0)
    }

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 가로/세로 배지 (완료 시 녹색 계열로 전환)
        Surface(
            shape = RoundedCornerShape(4.dp),
            color = if (isCompleted) Color(0xFF388E3C) else palette.accent,
            modifier = Modifier.padding(end = 6.dp)
        ) {
            // The check mark is appended to the badge text as well as turning the badge green, so
            // completion shows in both text and colour.
            val badgeText = if (clue.direction == Direction.ACROSS) {
                "가로 ${clue.number}" + (if (isCompleted) " ✓" else "")
            } else {
                "세로 ${clue.number}" + (if (isCompleted) " ✓" else "")
            }
            Text(
                text = badgeText,
                modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                color = Color.White,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold
            )
        }

        // 문제 텍스트
        Box(
            modifier = Modifier
                .weight(1f)
                .horizontalScroll(scrollState),
            contentAlignment = Alignment.TopStart
        ) {
            // softWrap false with maxLines 1 keeps long clues on one line; the parent Box's
            // horizontal scroll is the only way to read the rest.
            Text(
                text = clue.clue,
                color = if (isCompleted) Color(0xFF1B5E20) else Color(0xFF263238),
                fontSize = clueFontSize,
                fontWeight = FontWeight.Medium,
                softWrap = false,
                maxLines = 1
            )
        }
    }
}

/**
 * A null clue counts as containing no cell.
 */
private fun isCellInClue(r: Int, c: Int, clue: CrosswordClue?): Boolean {
    if (clue == null) return false
    return if (clue.direction == Direction.ACROSS) {
        // The range is end-exclusive. For example, an ACROSS clue at row 2, column 3 with length 4
        // covers columns 3 to 6, so cell (2, 7) is outside it.
        r == clue.startRow && c in clue.startCol until clue.startCol + clue.length
    } else {
        c == clue.startCol && r in clue.startRow until clue.startRow + clue.length
    }
}
