/*
 * Shows the stages as a scrolling list under a top bar with a back button and a bottom banner, and
 * marks each one playable or locked by comparing it with unlockedStage. The stage list starts
 * empty and is filled once from StageRepository by a one-time effect, so the first frame shows no
 * rows. Tapping an unlocked row passes that stage's number to onStageSelected, and locked rows
 * ignore taps.
 */
package com.zalrovo.hangul.ui.main

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import com.zalrovo.hangul.data.model.StageJsonData
import com.zalrovo.hangul.data.repository.StageRepository

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StageSelectionScreen(
    unlockedStage: Int,
    onStageSelected: (Int) -> Unit,
    onBack: () -> Unit
) {
    val context = LocalContext.current
    // remember keeps the loaded list across recompositions, and assigning to it triggers the
    // recomposition that draws the rows.
    var stages by remember { mutableStateOf<List<StageJsonData>>(emptyList()) }
    // Keyed on Unit, this runs once when the screen enters composition and does not run again when
    // unlockedStage changes.
    LaunchedEffect(Unit) { stages = StageRepository(context).getAllStagesData() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("스테이지 선택") },
                navigationIcon = { IconButton(onClick = onBack, content = ComposableSingletonsStageSelectionScreenKt.backIcon) }
            )
        },
        bottomBar = ComposableSingletonsStageSelectionScreenKt.adBanner
    ) { padding ->
        LazyColumn(Modifier.padding(padding)) {
            items(stages) { stage ->
                val isUnlocked = stage.stageNumber <= unlockedStage
                ListItem(
                    headlineContent = { Text("${stage.stageNumber}단계 ${stage.title}") },
                    trailingContent = { Text(if (isUnlocked) "▶" else "🔒", color = if (isUnlocked) Color(0xFF3F51B5) else Color.Gray) },
                    modifier = Modifier.clickable(enabled = isUnlocked) { onStageSelected(stage.stageNumber) }
                )
            }
        }
    }
}
