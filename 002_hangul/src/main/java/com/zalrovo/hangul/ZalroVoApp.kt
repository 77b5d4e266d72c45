package com.zalrovo.hangul

import android.app.Application

import com.zalrovo.hangul.ads.AdMobManager
import com.zalrovo.hangul.data.datastore.UserPreferencesManager
import com.zalrovo.hangul.data.repository.WordRepository
import com.zalrovo.hangul.service.WordNotificationManager
import com.zalrovo.hangul.util.SoundManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class ZalroVoApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // AdMob SDK 초기화 (광고 미리 로드)
        AdMobManager.initialize(this)

        // 사운드 매니저 초기화
        val userPrefsManager = UserPreferencesManager(this)
        // SoundManager gets the same preferences instance that the background coroutine below
        // reads from.
        SoundManager.init(this, userPrefsManager)

        // 초기 단어 세팅 (백그라운드 스레드에서)
        CoroutineScope(Dispatchers.IO).launch {
            val repository = WordRepository(this@ZalroVoApp)
            // These steps run in order in one coroutine, so hint recovery and the notification
            // check start only after word seeding returns.
            repository.initDefaultWordsIfNeeded()
            
            // 일일 힌트 충전 로직 확인
            userPrefsManager.checkAndApplyDailyHintRecovery()
            
            // 잠금화면 단어 알림 초기화 (저장된 데이터 기반)
            val enabled = userPrefsManager.lockscreenEnabledFlow.first()
            // first() reads the stored setting once at startup. Later changes to it are not
            // observed here.
            if (enabled) {
                WordNotificationManager.showWordNotification(this@ZalroVoApp)
            }
        }
    }
}
