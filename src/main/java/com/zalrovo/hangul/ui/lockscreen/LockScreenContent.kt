/*
 * Renders the lock-screen card from a nullable word. While the word is null it shows a centred
 * spinner; otherwise it shows the word, its category and its meaning, with a close button in the
 * top row and a full-width start button at the bottom. Dismissing and starting a game are left
 * entirely to the caller's callbacks. The label, icon and button contents come from
 * LockScreenActivityComposableSingletons.
 */
package com.zalrovo.hangul.ui.lockscreen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalrovo.hangul.data.model.KoreanWord

/**
 * The lock-screen card: a word to learn before the puzzle, or a wait while it loads.
 */
@Composable
fun LockScreenContent(
    word: KoreanWord?,
    onDismiss: () -> Unit,
    onStartGame: () -> Unit
) {
    // The early return keeps the column below from reading a null word. Passing a non-null word
    // later recomposes this and replaces the spinner with the card.
    if (word == null) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        return
    }
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically)
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            LockScreenActivityComposableSingletons.previewLabel()
            // This weighted empty Box takes up the leftover width, which pushes the close button
            // to the right edge of the row.
            Box(Modifier.weight(1f))
            IconButton(onClick = onDismiss, content = LockScreenActivityComposableSingletons.closeIcon)
        }
        Text(word.word, fontSize = 32.sp, fontWeight = FontWeight.Bold, color = Color(0xFF212121))
        Text("[${word.category}]", fontSize = 14.sp, color = Color(0xFF757575))
        Text(word.meaning, fontSize = 18.sp, color = Color(0xFF424242))
        Button(onClick = onStartGame, modifier = Modifier.fillMaxWidth(), content = LockScreenActivityComposableSingletons.playButtonContent)
    }
}
