package com.zalrovo.hangul

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import androidx.lifecycle.lifecycleScope
import com.zalrovo.hangul.data.datastore.UserPreferencesManager
import com.zalrovo.hangul.data.remote.RemoteConfigManager
import com.zalrovo.hangul.data.repository.StageRepository
import com.zalrovo.hangul.data.repository.WordRepository
import com.zalrovo.hangul.ui.theme.ZalroVoTheme
import com.zalrovo.hangul.util.SoundManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
                
        // RemoteConfigManager.init runs on the main thread before the sync coroutine below is
        // launched, so it has been called by the time syncRemoteStages starts.
        RemoteConfigManager.init(this)
        
        // Stage sync runs on the IO dispatcher so onCreate is not blocked; lifecycleScope cancels
        // it if the activity is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            StageRepository(this@MainActivity).syncRemoteStages()
        }

                // These are built again whenever the activity is recreated, such as on rotation,
                // and passed to the nav host.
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

    /**
     * Background music follows the activity, stopping while it is off screen.
     */
    override fun onPause() {
        super.onPause()
        SoundManager.pauseBgm()
    }

    override fun onResume() {
        super.onResume()
        SoundManager.resumeBgm()
    }
}
