/*
 * Settings page with three switches bound to UserPreferencesManager flows: the lockscreen word
 * notice, sound and vibration. Each switch shows the collected value and writes changes through
 * suspend helpers launched in the screen's coroutine scope, so it moves only after the stored
 * value flows back. Turning the lockscreen option on may first ask for the notification
 * permission, and the user's answer decides whether it is stored on or off.
 */
package com.zalrovo.hangul.ui.settings

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.zalrovo.hangul.data.datastore.UserPreferencesManager
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    onBack: () -> Unit,
    prefs: UserPreferencesManager
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // initial = true makes all three switches render as on until the stored values arrive.
    val lockscreenEnabled by prefs.lockscreenEnabledFlow.collectAsState(initial = true)
    val soundEnabled by prefs.soundEnabledFlow.collectAsState(initial = true)
    val vibrationEnabled by prefs.vibrationEnabledFlow.collectAsState(initial = true)
    // The launcher is registered during composition, before any click can call launch; its
    // callback gets the user's answer and routes it to permissionLockscreenOn or
    // permissionLockscreenOff.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        scope.launch { if (granted) permissionLockscreenOn(prefs, context) else permissionLockscreenOff(prefs) }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = SettingsScreenLambdas.titleText,
                navigationIcon = { IconButton(onClick = onBack, content = SettingsScreenLambdas.backIcon) }
            )
        }
    ) { padding ->
        Column(Modifier.padding(padding)) {
            // Three cases: turning off goes straight to settingsLockscreenOff; turning on from API
            // 33 (TIRAMISU) without POST_NOTIFICATIONS asks first; otherwise it turns on at once.
            SettingSwitch("잠금화면 단어 알림", lockscreenEnabled) { isChecked ->
                if (!isChecked) {
                    scope.launch { settingsLockscreenOff(prefs, context) }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                    ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
                ) {
                    // Nothing is stored here; the setting changes only in the launcher callback.
                    permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                } else {
                    scope.launch { settingsLockscreenOn(prefs, context) }
                }
            }
            SettingSwitch("소리", soundEnabled) { scope.launch { updateSoundEnabled(prefs, it) } }
            SettingSwitch("진동", vibrationEnabled) { scope.launch { updateVibrationEnabled(prefs, it) } }
        }
    }
}

@Composable
private fun SettingSwitch(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // toggleable on the whole row makes a tap anywhere flip the value, and the Switch gets
    // onCheckedChange = null so it only displays and a tap is not handled twice.
    Row(
        Modifier.fillMaxWidth().toggleable(value = checked, onValueChange = onCheckedChange).padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the label all the remaining width, pushing the switch to the end of the
        // row.
        Text(label, Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = null)
    }
}
