package com.zalrovo.hangul.data.datastore

import android.content.Context
import android.util.Log
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import com.zalrovo.hangul.data.model.GameMode
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

/**
 * 사용자 설정 데이터를 관리하는 클래스
 * DataStore Preferences를 사용하여 현재 스테이지, 힌트 개수 등을 저장
 */
class UserPreferencesManager(private val context: Context) {
    
    companion object {
        /**
         * These strings are the names stored on disk, so renaming a key makes existing users lose
         * that saved value.
         */
        internal val KEY_CURRENT_STAGE = intPreferencesKey("current_stage")
        internal val KEY_HINT_COUNT = intPreferencesKey("hint_count")
        internal val KEY_LAST_AD_DATE = stringPreferencesKey("last_ad_date")
        internal val KEY_DAILY_AD_WATCH_COUNT = intPreferencesKey("daily_ad_watch_count")
        internal val KEY_GAME_MODE = stringPreferencesKey("game_mode")
        internal val KEY_LOCKSCREEN_ENABLED = booleanPreferencesKey("lockscreen_enabled")
        internal val KEY_SOUND_ENABLED = booleanPreferencesKey("sound_enabled")
        internal val KEY_VIBRATION_ENABLED = booleanPreferencesKey("vibration_enabled")
        internal val KEY_PRE_LEARNED_WORDS = stringSetPreferencesKey("pre_learned_words")
        internal val KEY_INTERSTITIAL_AD_COUNTER = intPreferencesKey("interstitial_ad_counter")

        /**
         * This caps hints earned from ads per calendar day. It is checked against the counter
         * stored under KEY_DAILY_AD_WATCH_COUNT for the date in KEY_LAST_AD_DATE.
         */
        const val MAX_DAILY_AD_HINTS = 3
        
        // 힌트 최대 개수 제한
        const val MAX_HINT_LIMIT = 5
    }

    // 오늘 날짜를 "yyyy-MM-dd" 형식으로 가져오는 함수
    internal fun getTodayDateString(): String {
        // SimpleDateFormat uses the device's default time zone, so the day changes at local
        // midnight. The fixed locale keeps the string form stable so it compares equal to the
        // stored date.
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.KOREA)
        return sdf.format(Date())
    }

    /**
     * 현재 스테이지를 Flow로 관찰
     */
    val currentStageFlow: Flow<Int> = context.dataStore.data
        .catch { exception ->
            if (exception is IOException) {
                Log.e("UserPreferences", "Error reading current stage", exception)
                // On a read IOException this emits empty preferences, so the map below falls back
                // to its default (stage 1) instead of ending the flow. Other exceptions still
                // propagate.
                emit(emptyPreferences())
            } else {
                throw exception
            }
        }
        .map { preferences ->
            preferences[KEY_CURRENT_STAGE] ?: 1
        }

    /**
     * 현재 힌트 개수를 Flow로 관찰
     */
    val hintCountFlow: Flow<Int> = context.dataStore.data
        .catch { exception ->
            if (exception is IOException) {
                Log.e("UserPreferences", "Error reading hint count", exception)
                emit(emptyPreferences())
            } else {
                throw exception
            }
        }
        .map { preferences ->
            // ✨ 기본 힌트 개수를 3개로 설정
            val count = preferences[KEY_HINT_COUNT] ?: 3
            // ✨ 힌트 개수 제한 (최대 5개까지만)
            count.coerceAtMost(MAX_HINT_LIMIT)
        }

    /**
     * ✨ 일일 광고 시청 정보(오늘 시청 횟수, 일일 최대 횟수)를 Flow로 관찰
     */
    val dailyAdWatchInfoFlow: Flow<Pair<Int, Int>> = context.dataStore.data
        .catch { exception ->
            if (exception is IOException) {
                // This uses the same fallback as the other flows but logs nothing. A read failure
                // shows as 0 ads watched today.
                emit(emptyPreferences())
            } else {
                throw exception
            }
        }
        .map { preferences ->
            val lastDate = preferences[KEY_LAST_AD_DATE] ?: ""
            // 날짜가 바뀌었으면 오늘 시청 횟수는 0
            val count = if (lastDate == getTodayDateString()) {
                // A count saved on an earlier day reads as 0 without being cleared from storage.
                // Storage is only overwritten on the next successful addHintFromAd.
                preferences[KEY_DAILY_AD_WATCH_COUNT] ?: 0
            } else {
                0
            }
            Pair(count, MAX_DAILY_AD_HINTS)
        }

    /**
     * 현재 게임 모드를 Flow로 관찰
     */
    val gameModeFlow: Flow<GameMode> = context.dataStore.data
        .catch { exception ->
            if (exception is IOException) {
                Log.e("UserPreferences", "Error reading game mode", exception)
                emit(emptyPreferences())
            } else {
                throw exception
            }
        }
        .map { preferences ->
            val modeString = preferences[KEY_GAME_MODE] ?: GameMode.STANDARD.name
            try {
                // valueOf throws for a stored name with no matching constant, for example after a
                // constant is renamed. That case falls back to STANDARD.
                GameMode.valueOf(modeString)
            } catch (e: IllegalArgumentException) {
                Log.e("UserPreferences", "Invalid game mode: $modeString")
                GameMode.STANDARD
            }
        }

    /**
     * 잠금화면 사용 여부를 Flow로 관찰
     */
    val lockscreenEnabledFlow: Flow<Boolean> = context.dataStore.data
        .catch { exception ->
            if (exception is IOException) {
                Log.e("UserPreferences", "Error reading lockscreen setting", exception)
                emit(emptyPreferences())
            } else {
                throw exception
            }
        }
        .map { preferences ->
            // 기본값은 true (켜짐)
            preferences[KEY_LOCKSCREEN_ENABLED] ?: true
        }

    /**
     * ✨ 배경음악 사용 여부를 Flow로 관찰
     */
    val soundEnabledFlow: Flow<Boolean> = context.dataStore.data
        .catch { exception ->
            if (exception is IOException) {
                Log.e("UserPreferences", "Error reading sound setting", exception)
                emit(emptyPreferences())
            } else {
                throw exception
            }
        }
        .map { preferences ->
            // 기본값은 true (켜짐)
            preferences[KEY_SOUND_ENABLED] ?: true
        }

    /**
     * ✨ 진동 사용 여부를 Flow로 관찰
     */
    val vibrationEnabledFlow: Flow<Boolean> = context.dataStore.data
        .catch { exception ->
            if (exception is IOException) {
                Log.e("UserPreferences", "Error reading vibration setting", exception)
                emit(emptyPreferences())
            } else {
                throw exception
            }
        }
        .map { preferences ->
            // 기본값은 true (켜짐)
            preferences[KEY_VIBRATION_ENABLED] ?: true
        }

    /**
     * ✨ 미리 학습한 단어 ID 목록을 Flow로 관찰
     */
    val preLearnedWordsFlow: Flow<Set<String>> = context.dataStore.data
        .catch { exception ->
            if (exception is IOException) {
                Log.e("UserPreferences", "Error reading pre-learned words", exception)
                emit(emptyPreferences())
            } else {
                throw exception
            }
        }
        .map { preferences ->
            preferences[KEY_PRE_LEARNED_WORDS] ?: emptySet()
        }

    /**
     * ✨ 전면 광고 카운터를 Flow로 관찰
     */
    val interstitialAdCounterFlow: Flow<Int> = context.dataStore.data
        .catch { exception ->
            if (exception is IOException) {
                Log.e("UserPreferences", "Error reading interstitial ad counter", exception)
                emit(emptyPreferences())
            } else {
                throw exception
            }
        }
        .map { preferences ->
            preferences[KEY_INTERSTITIAL_AD_COUNTER] ?: 0
        }

    /**
     * 스테이지 클리어 정보 저장 (현재 스테이지 +1 증가)
     */
    suspend fun setStageCleared(clearedStage: Int) {
        // This only ever raises progress, so replaying an old stage keeps the current one. With
        // current stage 5, clearing 3 leaves 5, and clearing 5 writes 6.
        context.dataStore.edit { preferences ->
            val currentStage = preferences[KEY_CURRENT_STAGE] ?: 1
            // 클리어한 스테이지가 현재 스테이지와 같거나 더 크면 +1 업데이트
            if (clearedStage >= currentStage) {
                preferences[KEY_CURRENT_STAGE] = clearedStage + 1
            }
        }
    }

    /**
     * 진행 상황을 1단계로 초기화 (새로 시작)
     */
    suspend fun resetStageProgress() {
        context.dataStore.edit { preferences ->
            preferences[KEY_CURRENT_STAGE] = 1
        }
    }

    /**
     * 힌트 사용 (개수 1 감소) - 사용 성공 여부 반환
     */
    suspend fun useHint(): Boolean {
        var applied = false
        // The read, check and write run as one DataStore edit, so two quick taps cannot both spend
        // the last hint. When the key is absent the default is 3, so the first use stores 2.
        context.dataStore.edit { preferences ->
            val currentCount = preferences[KEY_HINT_COUNT] ?: 3
            if (currentCount > 0) {
                preferences[KEY_HINT_COUNT] = currentCount - 1
                applied = true
            }
        }
        // This returns false when the count is already 0, and nothing is written in that case.
        return applied
    }

    /**
     * ✨ 광고 시청 후 힌트 1개 지급 (일일 3회 제한, 보유 제한 적용)
     */
    suspend fun addHintFromAd(): Boolean {
        var applied = false
        // The date is taken once before the edit, so the reset check and the stored date always
        // use the same day.
        val todayDateString = getTodayDateString()

        // The date check, daily cap and hint cap are evaluated together in one transaction. When
        // either cap is reached, nothing is written and false is returned.
        context.dataStore.edit { preferences ->
            val lastAdDate = preferences[KEY_LAST_AD_DATE] ?: ""
            val dailyCount = if (lastAdDate == todayDateString) {
                preferences[KEY_DAILY_AD_WATCH_COUNT] ?: 0
            } else {
                0 // 날짜가 바뀌었으면 횟수 초기화
            }

            val currentHints = preferences[KEY_HINT_COUNT] ?: 3

            // 오늘 3번 미만 시청했고, 현재 힌트가 5개 미만일 때만 적용
            if (dailyCount < MAX_DAILY_AD_HINTS && currentHints < MAX_HINT_LIMIT) {
                // Writing today's date together with the count restarts the daily counter. If
                // yesterday's count was 3, today's first ad stores 1.
                preferences[KEY_LAST_AD_DATE] = todayDateString
                preferences[KEY_DAILY_AD_WATCH_COUNT] = dailyCount + 1
                
                // 최대 5개 제한 적용
                val newCount = (currentHints + 1).coerceAtMost(MAX_HINT_LIMIT)
                // Here currentHints is below MAX_HINT_LIMIT, so the result is at most 5.
                preferences[KEY_HINT_COUNT] = newCount
                applied = true
            }
        }
        return applied
    }

    /**
     * 게임 모드 설정
     */
    suspend fun setGameMode(mode: GameMode) {
        context.dataStore.edit { preferences ->
            preferences[KEY_GAME_MODE] = mode.name
        }
    }

    /**
     * 잠금화면 사용 여부 설정
     */
    suspend fun setLockscreenEnabled(enabled: Boolean) {
        context.dataStore.edit { preferences ->
            preferences[KEY_LOCKSCREEN_ENABLED] = enabled
        }
    }

    /**
     * ✨ 배경음악 사용 여부 설정
     */
    suspend fun setSoundEnabled(enabled: Boolean) {
        context.dataStore.edit { preferences ->
            preferences[KEY_SOUND_ENABLED] = enabled
        }
    }

    /**
     * ✨ 진동 사용 여부 설정
     */
    suspend fun setVibrationEnabled(enabled: Boolean) {
        context.dataStore.edit { preferences ->
            preferences[KEY_VIBRATION_ENABLED] = enabled
        }
    }

    /**
     * ✨ 미리 학습한 단어 ID를 목록에 추가
     */
    suspend fun markWordAsPreLearned(wordId: String) {
        context.dataStore.edit { preferences ->
            val currentSet = preferences[KEY_PRE_LEARNED_WORDS] ?: emptySet()
            // Set union means adding an id that is already present leaves the set unchanged.
            preferences[KEY_PRE_LEARNED_WORDS] = currentSet + wordId
        }
    }

    /**
     * ✨ 전면 광고 카운터 증가
     */
    suspend fun incrementInterstitialAdCounter(): Int {
        var newCount = 0
        context.dataStore.edit { preferences ->
            val currentCount = preferences[KEY_INTERSTITIAL_AD_COUNTER] ?: 0
            // This returns the value written in this same transaction, not a later reread.
            newCount = currentCount + 1
            preferences[KEY_INTERSTITIAL_AD_COUNTER] = newCount
        }
        return newCount
    }

    /**
     * ✨ 전면 광고 카운터 확인 및 리셋 (3개 이상일 때만 true 반환)
     */
    suspend fun checkAndResetInterstitialAdCounter(): Boolean {
        var shouldShowAd = false
        context.dataStore.edit { preferences ->
            val currentCount = preferences[KEY_INTERSTITIAL_AD_COUNTER] ?: 0
            // The threshold 3 here is separate from MAX_DAILY_AD_HINTS. The counter is reset only
            // when true is returned, so counts below 3 keep accumulating.
            if (currentCount >= 3) {
                shouldShowAd = true
                preferences[KEY_INTERSTITIAL_AD_COUNTER] = 0 // 카운터 리셋
            }
        }
        return shouldShowAd
    }
}
