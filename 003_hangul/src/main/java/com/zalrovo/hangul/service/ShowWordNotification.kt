/*
 * Builds and posts an ongoing, low-priority notification showing one Korean word with its meaning,
 * category and example. The word is the caller's, or else one chosen from a database query by
 * WordNotificationManager.currentWordIndex, or a built-in entry when that query returns nothing.
 * Tapping the body or the second action opens MainActivity, and the first action broadcasts
 * ACTION_NEXT_WORD to WordNotificationReceiver.
 */
package com.zalrovo.hangul.service

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.zalrovo.hangul.MainActivity
import com.zalrovo.hangul.data.local.AppDatabase
import com.zalrovo.hangul.data.model.KoreanWord

suspend fun showWordNotification(context: Context, specificWord: KoreanWord? = null) {
    // The channel must exist before notify, because on Android 8 and later a notification posted
    // to a missing channel is not shown.
    WordNotificationManager.createNotificationChannel(context)
    val word = specificWord ?: run {
        val db = AppDatabase.getInstance(context)
        val entities = db.wordDao().getWordsForPreLearning(10)
        if (entities.isNotEmpty()) {
            // The modulo wraps the index into the list, so index 12 with 10 words picks
            // entities[2].
            val e = entities[WordNotificationManager.currentWordIndex % entities.size]
            KoreanWord(e.id, e.word, e.meaning, e.category, e.difficulty, e.example)
        } else {
            // This fallback keeps the notification filled when the query returns no rows.
            KoreanWord("def", "일석이조",
                "한 가지 일로 두 가지 이익을 얻음.",
                "사자성어", 1,
                "건강도 챙기고 돈도 아끼니 일석이조다.")
        }
    }
    // 탭 → 앱 열기 (메인 액티비티)
    val openIntent = Intent(context, MainActivity::class.java).apply {
        // NEW_TASK is required to start an activity from a non-activity context, and CLEAR_TOP
        // clears any activities above an existing MainActivity.
        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
    }
    // The request codes differ (0 here, 1 for the broadcast), so the two PendingIntents stay
    // separate.
    val openPending = PendingIntent.getActivity(context, 0, openIntent,
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

    // "다음 단어" 버튼
    val nextIntent = Intent(context, WordNotificationReceiver::class.java).apply {
        action = WordNotificationManager.ACTION_NEXT_WORD
    }
    val nextPending = PendingIntent.getBroadcast(context, 1, nextIntent,
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

    // 확장 뷰 - BigTextStyle
    val bigText = NotificationCompat.BigTextStyle()
        .setBigContentTitle("💡 예습 단어: ${word.word} [${word.category}]")
        .bigText("${word.meaning}\n\n예) \u201c${word.example}\u201d")
        .setSummaryText("한글 십자말풀이 예습")

    val notification = NotificationCompat.Builder(context, WordNotificationManager.CHANNEL_ID)
        .setSmallIcon(android.R.drawable.ic_dialog_info)
        .setContentTitle("💡 예습 단어: ${word.word} [${word.category}]")
        .setContentText(word.meaning)
        .setStyle(bigText)
        .setPriority(NotificationCompat.PRIORITY_LOW)
        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        .setOngoing(true)
        .setContentIntent(openPending)
        .addAction(android.R.drawable.ic_media_next, "다음 단어 ➡️", nextPending)
        .addAction(android.R.drawable.ic_media_play, "퍼즐 풀기 🎮", openPending)
        .build()
    // A SecurityException, such as one from a missing notification permission, is only logged, so
    // nothing is posted.
    try {
        // Fixed NOTIFICATION_ID makes each call replace the same notification instead of stacking
        // new ones.
        NotificationManagerCompat.from(context).notify(WordNotificationManager.NOTIFICATION_ID, notification)
    } catch (e: SecurityException) { e.printStackTrace() }
}
