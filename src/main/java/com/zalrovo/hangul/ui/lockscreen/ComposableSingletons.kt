/*
 * Supplies fixed composable slot contents for the lock screen: a small bold heading label, a gray
 * close icon and the content row of the play button. Each is stored as a val on a singleton
 * object, so every caller passes the very same lambda instance instead of building a new one.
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
 * Composable lambdas of the lock screen, held as single instances
 * so they are not recreated on each recomposition.
 */
internal object ComposableSingletons {

    /**
     * Takes no parameters, so the text, padding, color and weight are the same wherever this label
     * is placed.
     */
    val previewLabel: @Composable () -> Unit =
        @Composable {
            Text(
                text = "💡 퍼즐 예습 단어",
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                color = Color(0xFF3F51B5),
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold
            )
        }

    val closeIcon: @Composable () -> Unit =
        @Composable {
            // The content description lets screen readers announce this icon-only close control,
            // which has no visible text.
            Icon(Icons.Default.Close, contentDescription = "닫기", tint = Color.Gray)
        }

    /**
     * The RowScope receiver means this must be placed in a Row-based slot, such as a Button's
     * content, which lays out the icon, spacer and text horizontally.
     */
    val playButtonContent: @Composable RowScope.() -> Unit =
        @Composable {
            // The null content description leaves the icon out of accessibility, since the text
            // beside it already names the action.
            Icon(Icons.Default.PlayArrow, null)
            Spacer(modifier = Modifier.width(8.dp))
            Text("이 단어로 퍼즐 풀러가기", fontSize = 16.sp, fontWeight = FontWeight.Bold)
        }
}
