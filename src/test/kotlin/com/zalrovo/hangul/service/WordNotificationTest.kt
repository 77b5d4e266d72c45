/*
 * Tests the word notification card: its two actions, that the first action posts a different word,
 * and that a boot broadcast reposts the card only while the lockscreen setting is on. Before each
 * test, clean resets app state and empties the shadow NotificationManager, because both tests find
 * the card by NOTIFICATION_ID. nm is created on first use from the app's NotificationManager.
 */
package com.zalrovo.hangul.service

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.zalrovo.hangul.data.datastore.UserPreferencesManager
import com.zalrovo.hangul.resetAppState
import com.zalrovo.hangul.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WordNotificationTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val nm by lazy { shadowOf(app.getSystemService(NotificationManager::class.java)) }

    @Before
    fun clean() {
        resetAppState(app)
        // The app's own start posts the card (the setting defaults to on), and an earlier test's app
        // may still post into the shared shadow late: clear cards until none lands for half a second.
        waitFor { nm.getNotification(WordNotificationManager.NOTIFICATION_ID) }
        // The loop ends only after a full idle round finds no card, so a card posted late starts
        // another round.
        while (nm.getNotification(WordNotificationManager.NOTIFICATION_ID) != null) {
            WordNotificationManager.cancelWordNotification(app)
            repeat(25) { shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(20) }
        }
    }

    /**
     * A missing card or missing extras give null, so callers can poll until a title appears.
     */
    private fun title(n: Notification?) = n?.extras?.getString(Notification.EXTRA_TITLE)

    @Test
    fun nextWordActionPostsTheNextWordOfTheRotation() {
        runBlocking { WordNotificationManager.showWordNotification(app) }
        val card = nm.getNotification(WordNotificationManager.NOTIFICATION_ID)
        // !! fails the test at once if no card was posted or it has no title.
        val first = title(card)!!
        assertEquals(listOf("다음 단어 ➡️", "퍼즐 풀기 🎮"), card.actions.map { it.title.toString() })
        // Sending the first action's PendingIntent has the same effect as tapping 다음 단어.
        card.actions[0].actionIntent.send()
        // Polls until the title differs from the first one, so the card shown before the tap
        // cannot pass the check.
        val next = waitFor { title(nm.getNotification(WordNotificationManager.NOTIFICATION_ID)).takeIf { it != first } }
        // The title must be some text, a space, then text in square brackets; 사과나무 [식물] would
        // match.
        assertEquals(true, next.matches(Regex(".+ \\[.+]")))
    }

    @Test
    fun bootRepostsTheCardOnlyWhenTheSettingIsOn() {
        runBlocking { UserPreferencesManager(app).setLockscreenEnabled(false) }
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        // Absence cannot be waited for, so the receiver gets a fixed 25 idle rounds of 20 ms
        // before the check.
        repeat(25) { shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(20) }
        assertNull(nm.getNotification(WordNotificationManager.NOTIFICATION_ID))

        runBlocking { UserPreferencesManager(app).setLockscreenEnabled(true) }
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        // With the setting on, the same broadcast must bring the card back.
        waitFor { nm.getNotification(WordNotificationManager.NOTIFICATION_ID) }
    }
}
