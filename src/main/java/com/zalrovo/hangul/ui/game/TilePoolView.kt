/*
 * Draws a pool of letter tiles as a left-aligned grid of six equal square columns and reports taps
 * to the caller. TilePoolView splits the list into rows of six and fills each row with exactly six
 * cells, placing an empty box wherever a tile is missing or already used. Because of this, every
 * tile keeps the same grid position as others are used up. Each visible tile is drawn by
 * LetterTileButton, which passes the tapped tile back through onTileClick. isExpandedMode only
 * enlarges padding, spacing and font size.
 */
package com.zalrovo.hangul.ui.game

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalrovo.hangul.data.model.TileItem
import com.zalrovo.hangul.ui.theme.primaryIndigo
import com.zalrovo.hangul.ui.theme.primaryIndigoLight

// ============================================================
// 타일 풀 뷰
// 6열 격자 배치 (좌측 정렬)
// ============================================================

@Composable
fun TilePoolView(
    tiles: List<TileItem>,
    onTileClick: (TileItem) -> Unit,
    modifier: Modifier = Modifier,
    isExpandedMode: Boolean = false
) {
    val cornerRadius = 16.dp

    // The transparent, shadowless Surface adds only outer padding and a rounded shape. The
    // caller's modifier runs before fillMaxWidth and the padding.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = if (isExpandedMode) 8.dp else 6.dp, vertical = if (isExpandedMode) 4.dp else 2.dp),
        shape = RoundedCornerShape(cornerRadius),
        color = Color.Transparent,
        shadowElevation = 0.dp
    ) {
        // The inner padding stacks on the Surface padding. In compact mode this gives 16dp total
        // on each side horizontally.
        Column(
            modifier = Modifier
                .padding(horizontal = if (isExpandedMode) 12.dp else 10.dp, vertical = if (isExpandedMode) 10.dp else 6.dp)
                .fillMaxWidth()
                .wrapContentHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // 6열 격자 배치 (좌측 정렬)
            val columns = 6
            // The same font size is passed to every tile, so all tiles in the pool share one size.
            val fontSize = if (isExpandedMode) 28.sp else 24.sp

            // 타일 사이 간격
            val spacing = if (isExpandedMode) 6.dp else 5.dp

            // 그리드 표시
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(spacing),
                horizontalAlignment = Alignment.Start
            ) {
                // 6열씩 행으로 분할
                val rows = tiles.chunked(columns)

                // chunked(6) on 14 tiles gives rows of 6, 6 and 2. An empty list gives no rows,
                // which leaves an empty column.
                rows.forEach { rowTiles ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(spacing),
                        verticalAlignment = Alignment.Top
                    ) {
                        // The loop always runs six times, even for a short last row, so each row
                        // is split into the same six cell widths.
                        for (col in 0 until columns) {
                            // In a row of 2, columns 2 to 5 get null here and become empty boxes,
                            // which keeps the last row left-aligned.
                            val tile = rowTiles.getOrNull(col)
                            // Used tiles stay in the list but draw as blanks instead of being
                            // removed, so the tiles after them do not shift left.
                            if (tile != null && !tile.isUsed) {
                                // weight(1f) gives each of the six cells an equal share of the row
                                // width after spacing, and aspectRatio(1f) makes the height match
                                // that width.
                                LetterTileButton(
                                    tile = tile,
                                    onClick = { onTileClick(tile) },
                                    modifier = Modifier
                                        .weight(1f)
                                        .aspectRatio(1f),
                                    fontSize = fontSize
                                )
                            } else {
                                // 비어있는 슬롯
                                Box(
                                    modifier = Modifier
                                        .weight(1f)
                                        .aspectRatio(1f)
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

// ============================================================
// 글자 타일 버튼
// ============================================================

@Composable
fun LetterTileButton(
    tile: TileItem,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    fontSize: TextUnit = 24.sp
) {
    // The same shape is used for clipping and for the border, so the fill, the border and the
    // touch area all share the 10dp corners.
    val shape = RoundedCornerShape(10.dp)

    // The modifier is clipped before background and clickable, so the fill and the press feedback
    // both stay inside the rounded corners.
    Box(
        modifier = modifier
            .clip(shape)
            .background(primaryIndigoLight)
            .border(1.8.dp, primaryIndigo, shape)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // The tile's character is turned into a one-character string and centred by the Box.
        Text(
            text = tile.character.toString(),
            color = primaryIndigo,
            fontSize = fontSize,
            fontWeight = FontWeight.ExtraBold
        )
    }
}
