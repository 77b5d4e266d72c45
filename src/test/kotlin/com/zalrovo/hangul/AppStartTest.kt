/*
 * Checks what starting the app does without any test setup: the word table is filled from the
 * bundled data/words.json and an ongoing word notification is posted. The test reads the same
 * asset for the expected words, then polls with waitFor because seeding and posting finish off the
 * test thread.
 */
package com.zalrovo.hangul

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zalrovo.hangul.data.local.AppDatabase
import com.zalrovo.hangul.data.model.KoreanWord
import com.zalrovo.hangul.service.WordNotificationManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun startSeedsTheWordTableAndPostsTheWordNotification() {
        val bundled: List<KoreanWord> = Gson().fromJson(
            app.assets.open("data/words.json").reader().readText(),
            object : TypeToken<List<KoreanWord>>() {}.type
        )
        val dao = AppDatabase.getInstance(app).wordDao()
        // Waits until the table holds exactly as many rows as the asset; a partial seed yields
        // null and keeps the wait going.
        val stored = waitFor { runBlocking { dao.getAllWordsFlow().first() }.takeIf { it.size == bundled.size } }
        // Compared as sets of word text, so row order and other fields do not matter.
        assertEquals(bundled.map { it.word }.toSet(), stored.map { it.word }.toSet())

        val nm = shadowOf(app.getSystemService(NotificationManager::class.java))
        val card = waitFor { nm.getNotification(WordNotificationManager.NOTIFICATION_ID) }
        val title = card.extras.getString(Notification.EXTRA_TITLE)
        // The title must equal "word [category]" for some bundled word, and the title itself is
        // the failure message.
        assertTrue(title, bundled.any { title == "${it.word} [${it.category}]" })
        // FLAG_ONGOING_EVENT marks a notification the user cannot swipe away.
        assertTrue(card.flags and Notification.FLAG_ONGOING_EVENT != 0)
    }
}
