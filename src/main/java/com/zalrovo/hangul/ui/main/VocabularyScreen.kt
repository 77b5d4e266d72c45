/*
 * Lists every learned word from WordRepository with its category and meaning, or shows a single
 * hint line when there are none. The words come from a flow collected as Compose state, starting
 * from an empty list, so the empty message can show briefly before the first emission arrives.
 */
package com.zalrovo.hangul.ui.main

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
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.zalrovo.hangul.data.repository.WordRepository

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VocabularyScreen(
    onBack: () -> Unit,
    wordRepo: WordRepository
) {
    // remember keeps the same flow across recompositions; calling getAllLearnedWords on each one
    // would hand collectAsState a new flow and restart collection.
    val learnedWords by remember { wordRepo.getAllLearnedWords() }.collectAsState(initial = emptyList())

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("나의 단어장") },
                navigationIcon = { IconButton(onClick = onBack, content = ComposableSingletonsVocabularyScreenKt.backIcon) }
            )
        }
    ) { padding ->
        if (learnedWords.isEmpty()) {
            // The Scaffold padding comes first so the message sits below the top bar, then 16.dp
            // more inset is added.
            Text("아직 학습한 단어가 없습니다. 퍼즐을 풀면 단어가 모입니다.", Modifier.padding(padding).padding(16.dp))
        } else {
            LazyColumn(Modifier.padding(padding)) {
                items(learnedWords) { word ->
                    ListItem(
                        headlineContent = { Text("${word.word} [${word.category}]") },
                        supportingContent = { Text(word.meaning) }
                    )
                }
            }
        }
    }
}
