/*
 * Builds and posts one ongoing, low-importance card showing a Korean word, its category and
 * meaning, visible on the lock screen. showWordNotification registers the channel, picks a word
 * (the caller's, else one from getWordsForPreLearning(10) chosen by the shared currentWordIndex,
 * else a fixed fallback) and posts it under NOTIFICATION_ID, so each call replaces the card. Its
 * next-word action broadcasts ACTION_NEXT_WORD to WordNotificationReceiver, which calls
 * showNextWord to advance the index and repost.
 */
package com.zalrovo.hangul.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.zalrovo.hangul.MainActivity
import com.zalrovo.hangul.data.local.AppDatabase
import com.zalrovo.hangul.data.model.KoreanWord
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object WordNotificationManager {
    const val CHANNEL_ID = "word_prelearning_channel"
    const val NOTIFICATION_ID = 1001
    const val ACTION_NEXT_WORD = "com.zalrovo.hangul.ACTION_NEXT_WORD"

    /**
     * Runs before every post; registering a channel id that already exists creates no duplicate,
     * and Android keeps the user's settings for it.
     */
    fun createNotificationChannel(context: Context) {
        val name = "대기/잠금화면 스마트 단어 알림"
        val descriptionText = "잠금화면 및 상단바에 예습 단어 카드를 상시 표시합니다."
        val importance = NotificationManager.IMPORTANCE_LOW
        val channel = NotificationChannel(CHANNEL_ID, name, importance).apply {
            description = descriptionText
            setShowBadge(false)
        }
        val notificationManager: NotificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
    }

    internal var currentWordIndex = 0

    suspend fun showWordNotification(context: Context, specificWord: KoreanWord? = null) = withContext(Dispatchers.IO) {
        createNotificationChannel(context)

        // Fetch the current word to show
        val word = specificWord ?: run {
            val dao = AppDatabase.getInstance(context).wordDao()
            val preLearningWords = dao.getWordsForPreLearning(10)
            if (preLearningWords.isNotEmpty()) {
                // Fetch next word in rotation
                val targetIdx = currentWordIndex % preLearningWords.size
                val selected = preLearningWords[targetIdx]
                KoreanWord(selected.id, selected.word, selected.meaning, selected.category, selected.difficulty)
            } else {
                // Used when the query returns no words, so the card always has content.
                KoreanWord("def", "일석이조", "한 가지 일로 두 가지 이익을 얻음.", "사자성어", 1)
            }
        }

        // PendingIntent for clicking on the notification to go to the game
        val intent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        val pendingIntent = PendingIntent.getActivity(
            context,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // PendingIntent for "Next Word" action
        val nextIntent = Intent(context, WordNotificationReceiver::class.java).apply {
            action = ACTION_NEXT_WORD
        }
        // Request codes 0 and 1 keep this broadcast separate from the activity PendingIntent, so
        // neither replaces the other.
        val nextPendingIntent = PendingIntent.getBroadcast(
            context,
            1,
            nextIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val bigTextStyle = NotificationCompat.BigTextStyle()
            .setBigContentTitle("${word.word} [${word.category}]")
            .bigText(word.meaning)
            .setSummaryText("한글 십자말풀이")

        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle("${word.word} [${word.category}]")
            .setContentText(word.meaning)
            .setStyle(bigTextStyle)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC) // Shows on lock screen!
            .setOngoing(true) // Cannot be swiped away
            .setContentIntent(pendingIntent)
            .addAction(android.R.drawable.ic_media_next, "다음 단어 ➡️", nextPendingIntent)
            .addAction(android.R.drawable.ic_media_play, "퍼즐 풀기 🎮", pendingIntent)

        // Any failure is only logged, so callers such as showNextWord still return normally.
        try {
            with(NotificationManagerCompat.from(context)) {
                notify(NOTIFICATION_ID, builder.build())
            }
        } catch (e: SecurityException) {
            // Notification permission may not have been granted
            e.printStackTrace()
        }
    }

    /**
     * Increments before reposting, so the first press shows index 1, read from the list as it is
     * at that moment.
     */
    suspend fun showNextWord(context: Context) {
        currentWordIndex++
        showWordNotification(context)
    }

    /**
     * Removes only the card; the channel and currentWordIndex stay as they are.
     */
    fun cancelWordNotification(context: Context) {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(NOTIFICATION_ID)
    }
}
