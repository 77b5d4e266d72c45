/*
 * Hosts the app's single activity: it initializes remote config, starts a background stage sync,
 * creates one preferences manager and one word repository, and hands them to a Compose navigation
 * graph. The graph opens on the lobby and routes to stage selection, vocabulary, settings and
 * "game/{stageNumber}", which carries the stage as an integer argument. The unlocked stage and
 * hint count are collected from preference flows and passed to the lobby and stage selection
 * screens. Background music is paused and resumed along with the activity's lifecycle.
 */
package com.zalrovo.hangul

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.zalrovo.hangul.data.datastore.UserPreferencesManager
import com.zalrovo.hangul.data.remote.RemoteConfigManager
import com.zalrovo.hangul.data.repository.StageRepository
import com.zalrovo.hangul.data.repository.WordRepository
import com.zalrovo.hangul.ui.game.GameScreen
import com.zalrovo.hangul.ui.main.MainLobbyScreen
import com.zalrovo.hangul.ui.main.StageSelectionScreen
import com.zalrovo.hangul.ui.main.VocabularyScreen
import com.zalrovo.hangul.ui.settings.SettingsScreen
import com.zalrovo.hangul.ui.theme.ZalroVoTheme
import com.zalrovo.hangul.util.SoundManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs synchronously, so this call has returned before the stage sync coroutine below is
        // launched.
        RemoteConfigManager.init(this)
        
        // Tied to lifecycleScope, so the sync is cancelled when the activity is destroyed, and it
        // runs again on each onCreate, including recreation after a configuration change.
        lifecycleScope.launch(Dispatchers.IO) {
            StageRepository(this@MainActivity).syncRemoteStages()
        }

        // Built outside setContent, so every recomposition and every route in the graph share
        // these same two instances for the life of the activity.
        val prefs = UserPreferencesManager(this)
        val wordRepo = WordRepository(this)

        setContent {
            ZalroVoTheme {
                Surface(modifier = Modifier.fillMaxSize()) {
                    ZalroVoAppNavHost(prefs = prefs, wordRepo = wordRepo)
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Fires on every pause of this activity, so music stops whenever the app leaves the
        // foreground and restarts in onResume.
        SoundManager.pauseBgm()
    }

    override fun onResume() {
        super.onResume()
        SoundManager.resumeBgm()
    }
}

@Composable
fun ZalroVoAppNavHost(
    prefs: UserPreferencesManager,
    wordRepo: WordRepository
) {
    val navController = rememberNavController()
    // These initial values (stage 1, three hints) are shown until the preference flows emit, so
    // screens can briefly render the defaults.
    val currentUnlockedStage by prefs.currentStageFlow.collectAsState(initial = 1)
    val hintCount by prefs.hintCountFlow.collectAsState(initial = 3)
    // Scope belongs to this composable, so a pending quick-start reset and navigation is cancelled
    // if it leaves the composition.
    val coroutineScope = rememberCoroutineScope()

    NavHost(
        navController = navController,
        startDestination = "lobby"
    ) {
        composable("lobby") {
            MainLobbyScreen(
                unlockedStage = currentUnlockedStage,
                hintCount = hintCount,
                onStartLevel = { stageNumber ->
                    navController.navigate("game/$stageNumber")
                },
                onQuickStart = {
                    coroutineScope.launch {
                        // Runs inside the coroutine so navigation to stage 1 happens only after
                        // the progress reset returns, not alongside it.
                        prefs.resetStageProgress()
                        navController.navigate("game/1")
                    }
                },
                onOpenStageSelect = {
                    navController.navigate("stage_selection")
                },
                onOpenVocabulary = {
                    navController.navigate("vocabulary")
                },
                onOpenSettings = {
                    navController.navigate("settings")
                },
                wordRepo = wordRepo,
                prefs = prefs
            )
        }

        composable("stage_selection") {
            StageSelectionScreen(
                unlockedStage = currentUnlockedStage,
                onStageSelected = { stageNumber ->
                    navController.navigate("game/$stageNumber")
                },
                onBack = {
                    navController.popBackStack()
                }
            )
        }

        composable(
            route = "game/{stageNumber}",
            arguments = listOf(navArgument("stageNumber") { type = NavType.IntType })
        ) { backStackEntry ->
            val stageNumber = backStackEntry.arguments?.getInt("stageNumber") ?: 1
            // On a next-stage move, popUpTo("lobby") keeps the lobby but removes what sits above
            // it; for example, the stack lobby, game/3 becomes lobby, game/4, so Back from any
            // stage returns to the lobby.
            GameScreen(
                stageNumber = stageNumber,
                onNavigateBack = {
                    navController.popBackStack()
                },
                onNavigateToNextStage = { nextStage ->
                    navController.navigate("game/$nextStage") {
                        // Pop out all stages from back stack to avoid deep stack
                        popUpTo("lobby")
                    }
                }
            )
        }

        composable("vocabulary") {
            VocabularyScreen(
                onBack = { navController.popBackStack() },
                wordRepo = wordRepo
            )
        }

        composable("settings") {
            SettingsScreen(
                onBack = { navController.popBackStack() },
                prefs = prefs
            )
        }
    }
}
