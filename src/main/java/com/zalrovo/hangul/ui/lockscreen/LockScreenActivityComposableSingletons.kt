/*
 * Supplies the lock screen's fixed pieces of UI as stored composable lambdas: a preview-word
 * label, a gray close icon, and the content of a button row with a play icon and text. Callers
 * place these lambdas into slots of other composables; nothing here holds state or needs any call
 * order.
 */
package com.zalrovo.hangul.ui.lockscreen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Each member is a val on a singleton object, so each lambda is built once and the same instance
 * is handed to every caller. The play-button lambda takes a RowScope receiver, so it can only be
 * passed where a Row-scoped slot is expected.
 */
internal object LockScreenActivityComposableSingletons {

    /**
     * 퍼즐 예습 단어 라벨
     */
    internal val previewLabel: @Composable () -> Unit = {
        Text(
            text = "💡 퍼즐 예습 단어",
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
            color = Color(0xFF3F51B5),
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * 닫기 아이콘
     */
    internal val closeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "닫기",
            tint = Color.Gray
        )
    }

    /**
     * 퍼즐 풀러가기 버튼 내용
     */
    internal val playButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.PlayArrow, contentDescription = null)
        Spacer(Modifier.width(8.dp))
        Text(
            text = "이 단어로 퍼즐 풀러가기",
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
