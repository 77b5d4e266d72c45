/*
 * Builds and posts a single ongoing notification that shows one Korean word with its category and
 * meaning. The suspend function first ensures the notification channel, then picks the word: the
 * caller's word if given, else one of up to 10 pre-learning rows from the database chosen by the
 * shared WordNotificationManager.currentWordIndex, else a built-in fallback word. Tapping the
 * notification or its puzzle action opens MainActivity, and the next-word action sends
 * ACTION_NEXT_WORD to WordNotificationReceiver. It must be called from a coroutine because of the
 * database query.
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

internal suspend fun showWordNotificationContent(context: Context, specificWord: KoreanWord?) {
    // Runs before building so the channel named by CHANNEL_ID is set up by the time notify posts
    // to it.
    WordNotificationManager.createNotificationChannel(context)

    val word = specificWord ?: run {
        val dbWords = AppDatabase.getInstance(context).wordDao().getWordsForPreLearning(10)
        if (dbWords.isNotEmpty()) {
            // The modulo wraps the shared index into the fetched list, e.g. an index of 13 picks
            // position 3 from 10 rows, or position 1 from 4 rows.
            val wordEntityIdx = WordNotificationManager.currentWordIndex % dbWords.size
            dbWords[wordEntityIdx].let { 
                KoreanWord(
                    id = it.id,
                    word = it.word,
                    meaning = it.meaning,
                    category = it.category,
                    difficulty = it.difficulty
                )
            }
        } else {
            // Used when the database returns no rows, so a word is still shown on an empty
            // database.
            KoreanWord(
                id = "def",
                word = "일석이조",
                meaning = "한 가지 일로 두 가지 이익을 얻음.",
                category = "사자성어",
                difficulty = 1
            )
        }
    }

    val openAppIntent = Intent(context, MainActivity::class.java).apply {
        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
    }
    // Request code 0 here and 1 for the broadcast keep the two PendingIntents apart, and
    // FLAG_UPDATE_CURRENT reuses an existing one while refreshing its intent.
    val openAppPendingIntent = PendingIntent.getActivity(
        context, 0, openAppIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )

    val nextWordIntent = Intent(context, WordNotificationReceiver::class.java).apply {
        action = WordNotificationManager.ACTION_NEXT_WORD
    }
    val nextWordPendingIntent = PendingIntent.getBroadcast(
        context, 1, nextWordIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )

    val bigTextStyle = NotificationCompat.BigTextStyle()
        .setBigContentTitle("${word.word} [${word.category}]")
        .bigText(word.meaning)
        .setSummaryText("한글 십자말풀이")

    // The title and text are set both plainly and in the big text style so collapsed and expanded
    // views show the same word; setOngoing keeps the user from swiping it away.
    val builder = NotificationCompat.Builder(context, WordNotificationManager.CHANNEL_ID)
        .setSmallIcon(android.R.drawable.ic_dialog_info)
        .setContentTitle("${word.word} [${word.category}]")
        .setContentText(word.meaning)
        .setStyle(bigTextStyle)
        .setPriority(NotificationCompat.PRIORITY_LOW)
        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        .setOngoing(true)
        .setContentIntent(openAppPendingIntent)
        .addAction(android.R.drawable.ic_media_next, "다음 단어 ➡️", nextWordPendingIntent)
        .addAction(android.R.drawable.ic_media_play, "퍼즐 풀기 🎮", openAppPendingIntent)

    try {
        // The fixed NOTIFICATION_ID replaces the previous word instead of stacking. A missing
        // notification permission throws SecurityException, which is only logged.
        NotificationManagerCompat.from(context).notify(WordNotificationManager.NOTIFICATION_ID, builder.build())
    } catch (e: SecurityException) {
        e.printStackTrace()
    }
}
