/*
 * Draws the lobby: a header with the stage number and shortcuts to vocabulary and settings,
 * buttons to start the unlocked stage, choose a stage or restart, a card previewing upcoming
 * words, and dialogs for restarting and for ad-rewarded hints. The unlocked stage and hint count
 * come from the caller, while the daily ad count is collected here from prefs. Moving to other
 * screens happens only through the callbacks. The screen's own coroutine scope is used only to
 * cycle preview words and to grant a hint after a rewarded ad.
 */
package com.zalrovo.hangul.ui.main

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalrovo.hangul.R
import com.zalrovo.hangul.ads.AdMobManager
import com.zalrovo.hangul.data.datastore.UserPreferencesManager
import com.zalrovo.hangul.data.model.KoreanWord
import com.zalrovo.hangul.data.repository.StageRepository
import com.zalrovo.hangul.data.repository.WordRepository
import com.zalrovo.hangul.ui.game.HintRewardDialog
import com.zalrovo.hangul.ui.theme.primaryIndigo
import com.zalrovo.hangul.util.SoundManager
import kotlinx.coroutines.launch

@Composable
fun MainLobbyScreen(
    unlockedStage: Int,
    hintCount: Int,
    onStartLevel: (Int) -> Unit,
    onQuickStart: () -> Unit,
    onOpenStageSelect: () -> Unit,
    onOpenVocabulary: () -> Unit,
    onOpenSettings: () -> Unit,
    wordRepo: WordRepository,
    prefs: UserPreferencesManager
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Until the DataStore flow first emits, the dialog shows zero ads watched out of the daily
    // maximum.
    val adInfo by prefs.dailyAdWatchInfoFlow.collectAsState(initial = Pair(0, UserPreferencesManager.MAX_DAILY_AD_HINTS))
    var showRestartDialog by remember { mutableStateOf(false) }
    var showHintDialog by remember { mutableStateOf(false) }
    // The loaded list, the current position in it and the word on display are kept as three
    // separate states. cyclePreviewWord receives all three along with wordRepo.
    val previewWordList = remember { mutableStateOf<List<KoreanWord>>(emptyList()) }
    val previewWordIndex = remember { mutableIntStateOf(0) }
    val previewWord = remember { mutableStateOf<KoreanWord?>(null) }

    // Keyed on Unit, so lobby music starts once each time the lobby enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) { SoundManager.playLobbyBgm(context) }
    // Keyed on unlockedStage, so a stage change cancels and restarts the load. The index resets to
    // 0 and the first word is shown; an empty list gives null, which hides the preview card.
    LaunchedEffect(unlockedStage) {
        previewWordList.value = StageRepository(context).getPreviewWordsForStage(unlockedStage)
        previewWordIndex.intValue = 0
        previewWord.value = previewWordList.value.firstOrNull()
    }

    // The bottom bar content comes from a shared singleton lambda rather than being built here.
    Scaffold(bottomBar = ComposableSingletonsMainLobbyScreenKt.adBottomBar) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            Row(
                Modifier.fillMaxWidth().background(primaryIndigo).padding(16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) lets the title column take the free width, so the vocabulary and
                // settings shortcuts sit at the end of the row.
                Column(Modifier.weight(1f)) {
                    Text(stringResource(R.string.app_name), color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    Text("현재 ${unlockedStage}단계", color = Color(0xFFE0E0E0), fontSize = 13.sp)
                }
                Surface(onClick = onOpenVocabulary, color = Color.Transparent, content = ComposableSingletonsMainLobbyScreenKt.vocabularyShortcut)
                IconButton(onClick = onOpenSettings, content = ComposableSingletonsMainLobbyScreenKt.settingsIcon)
            }
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // This opens the hint dialog instead of spending a hint. The dialog below is shown
                // with showUseHintButton set to false, so only watching an ad is offered here.
                OutlinedButton(onClick = { showHintDialog = true }) { Text("💡 보유 힌트 ${hintCount}개") }
                // This always starts the highest unlocked stage; any other stage has to be chosen
                // through stage selection.
                Button(onClick = { onStartLevel(unlockedStage) }, modifier = Modifier.fillMaxWidth()) {
                    Text("${unlockedStage}단계 시작하기", fontWeight = FontWeight.Bold)
                }
                OutlinedButton(onClick = onOpenStageSelect, modifier = Modifier.fillMaxWidth()) { Text("스테이지 선택") }
                // Restarting goes through a confirmation first, and onQuickStart runs only when
                // the player confirms.
                TextButton(onClick = { showRestartDialog = true }) { Text("새로 시작") }
                // The card appears only once a preview word exists, so an empty preview list shows
                // no card at all.
                previewWord.value?.let { word ->
                    Card(Modifier.fillMaxWidth()) {
                        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            Text("다가올 퍼즐 예습 단어", fontSize = 12.sp, color = primaryIndigo, fontWeight = FontWeight.Bold)
                            Text("${word.word} [${word.category}]", fontSize = 20.sp, fontWeight = FontWeight.Bold)
                            Text(word.meaning, fontSize = 14.sp)
                            // Cycling runs in this screen's scope, so it is cancelled if the lobby
                            // leaves composition partway through.
                            TextButton(onClick = {
                                scope.launch { cyclePreviewWord(wordRepo, previewWordList, previewWordIndex, previewWord) }
                            }) { Text("다음 단어 보기") }
                        }
                    }
                }
            }
        }
    }

    if (showRestartDialog) {
        // Confirming closes the dialog before calling onQuickStart, which in ZalroVoAppNavHost
        // resets stage progress and then opens stage 1.
        AlertDialog(
            onDismissRequest = { showRestartDialog = false },
            title = ComposableSingletonsMainLobbyScreenKt.restartDialogTitle,
            text = ComposableSingletonsMainLobbyScreenKt.restartDialogText,
            confirmButton = {
                TextButton(onClick = { showRestartDialog = false; onQuickStart() }, content = ComposableSingletonsMainLobbyScreenKt.restartButtonLabel)
            },
            dismissButton = {
                TextButton(onClick = { showRestartDialog = false }, content = ComposableSingletonsMainLobbyScreenKt.cancelButtonLabel)
            }
        )
    }

    if (showHintDialog) {
        // The two ad values come from the flow's pair: first is today's watch count and second is
        // the daily limit. A rewarded ad needs an Activity, so if the context is not one, watching
        // does nothing. The hint is granted only inside the reward callback, launched in the
        // screen's scope.
        HintRewardDialog(
            currentHints = hintCount,
            dailyAdWatchedCount = adInfo.first,
            dailyMaxAdLimit = adInfo.second,
            onWatchAd = {
                (context as? Activity)?.let { activity ->
                    AdMobManager.showRewardedAd(activity, onUserEarnedReward = { scope.launch { grantAdHint(prefs) } })
                }
            },
            onDismiss = { showHintDialog = false },
            showUseHintButton = false
        )
    }
}
