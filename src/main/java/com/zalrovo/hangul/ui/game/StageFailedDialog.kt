/*
 * Shows a blocking failure dialog that offers a retry or an exit, leaving both actions to the
 * caller.
 */
package com.zalrovo.hangul.ui.game

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/**
 * Shown when every cell is filled but some letter is wrong.
 */
@Composable
fun StageFailedDialog(
    onRestart: () -> Unit,
    onNavigateBack: () -> Unit
) {
    // The empty onDismissRequest means tapping outside or pressing Back does nothing, so the
    // player must choose one of the two buttons.
    AlertDialog(
        onDismissRequest = {},
        title = { Text("아쉬워요!", fontWeight = FontWeight.Bold) },
        text = { Text("모든 칸을 채웠지만 틀린 글자가 있습니다.") },
        confirmButton = { TextButton(onClick = onRestart) { Text("다시 도전") } },
        dismissButton = { TextButton(onClick = onNavigateBack) { Text("나가기") } }
    )
}
