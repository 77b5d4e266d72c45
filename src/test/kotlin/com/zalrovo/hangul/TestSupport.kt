package com.zalrovo.hangul

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.datastore.preferences.core.edit
import com.zalrovo.hangul.data.datastore.dataStore
import com.zalrovo.hangul.data.local.AppDatabase
import com.zalrovo.hangul.data.repository.WordRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.robolectric.Shadows.shadowOf

/** Polls [block] while the main looper runs, until it gives a value (the app's IO work runs on real threads). */
fun <T : Any> waitFor(timeoutMs: Long = 15_000, block: () -> T?): T {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        block()?.let { return it }
        if (System.currentTimeMillis() > deadline) throw AssertionError("timed out waiting")
        Thread.sleep(20)
    }
}

/** Kotlin singletons (DataStore, AppDatabase) outlive one Robolectric test: start each test from empty settings and freshly seeded words. */
fun resetAppState(context: Context) = runBlocking {
    context.dataStore.edit { it.clear() }
    withContext(Dispatchers.IO) { AppDatabase.getInstance(context).clearAllTables() }
    WordRepository(context).initDefaultWordsIfNeeded()
}

/** Waits until some node on screen shows [text]. */
fun ComposeTestRule.waitForText(text: String) = waitUntil(10_000) {
    onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
}
