/*
 * Caches the stages JSON from Firebase Remote Config in SharedPreferences so callers can read the
 * last good copy. init configures Remote Config once. fetchAndSaveStages fetches and activates
 * values, and stores the stages string only when it looks like a JSON array. getCachedStagesJson
 * reads that cache, returning null before any save.
 */
package com.zalrovo.hangul.data.remote

import android.content.Context
import android.util.Log
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object RemoteConfigManager {
    private const val TAG = "RemoteConfigManager"
    private const val PREFS_NAME = "zalrovo_remote_config"
    const val REMOTE_KEY_STAGES_JSON = "stages_json"
    private const val KEY_CACHED_STAGES_JSON = "cached_stages_json"

    /**
     * Set only after the settings are applied, so a call made before Firebase starts leaves it
     * false and a later init tries again.
     */
    private var isInitialized = false

    fun init(context: Context) {
        if (isInitialized) return
        try {
            if (FirebaseApp.getApps(context).isEmpty()) {
                Log.w(TAG, "FirebaseApp is not initialized yet. Using local fallback.")
                return
            }

            val remoteConfig = FirebaseRemoteConfig.getInstance()
            val configSettings = FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build()
            remoteConfig.setConfigSettingsAsync(configSettings)
            isInitialized = true
        } catch (e: Exception) {
            Log.e(TAG, "Failed to init Firebase Remote Config", e)
        }
    }

    /**
     * Downloads and caches the remote stages when they exist.
     * Returns whether a usable update happened.
     */
    suspend fun fetchAndSaveStages(context: Context): Boolean = withContext(Dispatchers.IO) {
        try {
            if (FirebaseApp.getApps(context).isEmpty()) return@withContext false

            val remoteConfig = FirebaseRemoteConfig.getInstance()
            var success = false
            // Blocks this IO thread until the completion listener runs; the countDown in finally
            // releases it even if reading or saving throws, and await makes the write to success
            // visible here.
            val done = CountDownLatch(1)
            
            // fetchAndActivate returns a Task<Boolean>; this waits for it here
            remoteConfig.fetchAndActivate().addOnCompleteListener { result ->
                try {
                    if (result.isSuccessful) {
                        val remoteJson = remoteConfig.getString(REMOTE_KEY_STAGES_JSON)
                        // An unset key or a non-array value leaves the previous cache untouched
                        // and the result false.
                        if (remoteJson.isNotBlank() && remoteJson.startsWith("[")) {
                            saveToLocalCache(context, remoteJson)
                            Log.d(TAG, "Successfully fetched and cached remote stages.json (${remoteJson.length} bytes)")
                            success = true
                        }
                    } else {
                        Log.w(TAG, "RemoteConfig fetch failed", result.exception)
                    }
                } finally {
                    done.countDown()
                }
            }
            done.await()
            success
        } catch (e: Exception) {
            Log.e(TAG, "Error fetching Remote Config", e)
            false
        }
    }

    /**
     * Returns the locally cached remote stages JSON string
     */
    fun getCachedStagesJson(context: Context): String? {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(KEY_CACHED_STAGES_JSON, null)
    }

    fun saveToLocalCache(context: Context, json: String) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // apply updates the in-memory preferences at once and writes to disk in the background.
        prefs.edit().putString(KEY_CACHED_STAGES_JSON, json).apply()
    }
}
