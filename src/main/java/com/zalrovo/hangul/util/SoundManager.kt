package com.zalrovo.hangul.util

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.SoundPool
import com.zalrovo.hangul.R
import com.zalrovo.hangul.data.datastore.UserPreferencesManager
import java.util.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest

object SoundManager {

    private var mediaPlayer: MediaPlayer? = null
    private var soundPool: SoundPool? = null
    private var currentBgmResId: Int = 0
    // Kept from init, so resumeBgm can create the player for a track recorded while sound was off.
    private var appContext: Context? = null
    // The settings collector; release cancels it, so a later init does not add a second one.
    private var settingsJob: Job? = null

    /**
     * SupervisorJob keeps one failed child from cancelling the whole scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private var soundEnabled = true
    private var isInitialized = false

    // Puzzle BGM (three available assets)
    private val puzzleBgms = listOf(
        R.raw.bgm_puzzle_1,
        R.raw.bgm_puzzle_2,
        R.raw.bgm_puzzle_3
    )

    // SoundPool sound IDs (0 until loaded)
    private var soundTileClickId: Int = 0
    private var soundTilePlaceId: Int = 0
    private var soundCorrectId: Int = 0
    private var soundWrongId: Int = 0
    private var soundStageClearId: Int = 0

    /**
     * 초기화 - SoundPool과 설정 구독을 설정합니다.
     */
    fun init(context: Context, prefs: UserPreferencesManager) {
        if (isInitialized) return

        // Only the application context is kept, so this singleton does not hold an Activity.
        val context = context.applicationContext
        appContext = context

        val audioAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_GAME)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()

        soundPool = SoundPool.Builder()
            .setMaxStreams(5)
            .setAudioAttributes(audioAttributes)
            .build()

        soundPool?.let { pool ->
            soundTileClickId = pool.load(context, R.raw.sfx_tile_click, 1)
            soundTilePlaceId = pool.load(context, R.raw.sfx_tile_place, 1)
            soundCorrectId = pool.load(context, R.raw.sfx_correct, 1)
            soundStageClearId = pool.load(context, R.raw.sfx_stage_clear, 1)
            soundWrongId = pool.load(context, R.raw.sfx_wrong, 1)
        }

        settingsJob = scope.launch {
            // collectLatest applies each emitted setting on the main thread, including the first
            // one.
            prefs.soundEnabledFlow.collectLatest { enabled ->
                soundEnabled = enabled
                if (!enabled) {
                    pauseBgm()
                } else {
                    resumeBgm()
                }
            }
        }

        isInitialized = true
    }

    // ── BGM ───────────────────────────────────────────────

    /** 로비 BGM 재생 */
    fun playLobbyBgm(context: Context) {
        playBgmResource(context, R.raw.bgm_lobby)
    }

    /**
     * 스테이지에 맞는 퍼즐 BGM을 재생합니다.
     * 스테이지 구간별 시드로 자산 중 하나를 선택합니다.
     */
    fun playPuzzleBgm(context: Context, stageNumber: Int) {
        // 스테이지 10개 구간마다 시드를 바꿔 곡을 선택 (0-10은 같은 구간)
        val trackIndex = ((stageNumber - 1) / 10).coerceAtLeast(0)
        // The seed depends only on the ten-stage band, so every stage in a band always gets the
        // same track. Stages 1-10 give seed 17 and stages 11-20 give seed 48.
        val seededIndex = Random(trackIndex * 31L + 17L).nextInt(puzzleBgms.size)
        playBgmResource(context, puzzleBgms[seededIndex])
    }

    /** 로비 BGM 재생 */
    fun playBgm(context: Context) = playLobbyBgm(context)

    private fun playBgmResource(context: Context, resId: Int) {
        // While sound is off, only the requested id is recorded and no player is created; a paused
        // player of another track is released, so turning sound on plays the recorded one.
        if (!soundEnabled) {
            // 현재 재생 ID만 업데이트하고 실제로는 시작하지 않음
            if (currentBgmResId != resId) stopBgm()
            currentBgmResId = resId
            return
        }

        // 이미 같은 곡이 준비되어 있고 일시정지 상태라면 resume
        if (currentBgmResId != resId || mediaPlayer == null) {
            // stopBgm resets currentBgmResId to 0, so the new id must be assigned after it.
            stopBgm()
            currentBgmResId = resId
            // create returns null if the player cannot be prepared; mediaPlayer then stays null
            // and the next call tries again.
            mediaPlayer = MediaPlayer.create(context.applicationContext, resId)?.apply {
                isLooping = true
                setVolume(0.5f, 0.5f)
            }
            try {
                mediaPlayer?.start()
            } catch (e: Exception) { e.printStackTrace() }
        } else if (mediaPlayer?.isPlaying == false) {
            try {
                mediaPlayer?.start()
            } catch (e: Exception) { e.printStackTrace() }
        }
    }

    fun pauseBgm() {
        if (mediaPlayer?.isPlaying == true) {
            mediaPlayer?.pause()
        }
    }

    fun resumeBgm() {
        if (!soundEnabled) return
        if (mediaPlayer == null && currentBgmResId != 0) {
            appContext?.let { playBgmResource(it, currentBgmResId) }
        } else if (mediaPlayer != null && mediaPlayer?.isPlaying == false) {
            try {
                mediaPlayer?.start()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun stopBgm() {
        try {
            if (mediaPlayer?.isPlaying == true) {
                mediaPlayer?.stop()
            }
            // The player is released even when it was paused or not playing.
            mediaPlayer?.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        mediaPlayer = null
        currentBgmResId = 0
    }

    // ── SFX ───────────────────────────────────────────────

    fun playTileClick() { playSound(soundTileClickId) }
    fun playTilePlace() { playSound(soundTilePlaceId) }
    fun playCorrect() { playSound(soundCorrectId) }
    fun playStageClear() { playSound(soundStageClearId) }
    fun playWrong() { playSound(soundWrongId) }

    private fun playSound(soundId: Int) {
        // An id of 0 means the sample was never loaded. After release the ids stay set, but the
        // null pool skips playback.
        if (!soundEnabled || soundId == 0) return
        soundPool?.play(soundId, 1f, 1f, 1, 0, 1f)
    }

    fun release() {
        stopBgm()
        settingsJob?.cancel()
        soundPool?.release()
        soundPool = null
        // Clearing the flag lets init build a new pool.
        isInitialized = false
    }
}
