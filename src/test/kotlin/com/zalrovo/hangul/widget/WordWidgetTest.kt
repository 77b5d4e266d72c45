/*
 * Tests the Glance word widget under Robolectric. The test registers a widget with the shadow
 * AppWidgetManager, renders it, and checks that it shows a word from the database. It then empties
 * the database, taps the widget, and expects 일석이조. texts flattens the rendered views into their
 * strings, clickable finds the first view with a click listener, and shown advances the main
 * looper until the widget's texts satisfy a predicate or 20 seconds pass. All WorkManager work is
 * cancelled after each test.
 */
package com.zalrovo.hangul.widget

import android.app.Application
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.glance.appwidget.updateAll
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import com.zalrovo.hangul.data.local.AppDatabase
import com.zalrovo.hangul.resetAppState
import com.zalrovo.hangul.ui.widget.WordGlanceWidget
import com.zalrovo.hangul.ui.widget.WordWidgetReceiver
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WordWidgetTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    /**
     * Depth-first in child order; null and views that are neither text nor group give an empty
     * list.
     */
    private fun texts(v: View?): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * A view is returned before its children are searched, so a clickable container wins over
     * clickable views inside it.
     */
    private fun clickable(v: View?): View? = when {
        v == null -> null
        v.hasOnClickListeners() -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { clickable(v.getChildAt(it)) }
        else -> null
    }

    /** Glance's session waits on the main clock: let it run in 100 ms steps until the widget shows what [done] wants. */
    private fun shown(id: Int, done: (List<String>) -> Boolean) {
        val awm = shadowOf(AppWidgetManager.getInstance(app))
        // The deadline uses wall-clock time, because the looper's clock is advanced separately by
        // idleFor.
        val deadline = System.currentTimeMillis() + 20_000
        while (!done(texts(awm.getViewFor(id)))) {
            // The message lists what the widget showed when time ran out.
            if (System.currentTimeMillis() > deadline) throw AssertionError("widget shows ${texts(awm.getViewFor(id))}")
            // Each round moves the main clock 100 ms and runs what falls due; the short real sleep
            // gives work on other threads time to progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    @After
    fun stopWork() {
        // Cancels work still queued, so it cannot run into a later test.
        WorkManager.getInstance(app).cancelAllWork()
    }

    @Test
    fun widgetShowsAWordFromTheTableAndATapShowsAnother() {
        resetAppState(app)
        // Robolectric runs no manifest ContentProviders, so WorkManager (Glance's sessions) is set up here.
        WorkManager.initialize(app, Configuration.Builder().build())
        val awm = shadowOf(AppWidgetManager.getInstance(app))
        // The loading layout is only the starting view; shown reads whatever getViewFor returns
        // after Glance renders.
        val id = awm.createWidget(WordWidgetReceiver::class.java, androidx.glance.appwidget.R.layout.glance_default_loading_layout)
        // Gives the widget its provider and a minimum size of 180 by 110.
        awm.putWidgetInfo(id, AppWidgetProviderInfo().apply {
            provider = ComponentName(app, WordWidgetReceiver::class.java); minWidth = 180; minHeight = 110
        })
        val dao = AppDatabase.getInstance(app).wordDao()
        // The words in the table before rendering; the first check passes if any shown text equals
        // one of them.
        val words = runBlocking { dao.getAllWordsFlow().first() }.map { it.word }
        // updateAll renders every widget of this Glance type, here the one just created.
        runBlocking { WordGlanceWidget().updateAll(app) }
        shown(id) { shown -> shown.any { it in words } }

        // With the table emptied, the word read for the tap can only be the built-in one.
        runBlocking { withContext(Dispatchers.IO) { AppDatabase.getInstance(app).clearAllTables() } }
        // !! fails the test if the rendered widget has no clickable view.
        clickable(awm.getViewFor(id))!!.performClick()
        shown(id) { "일석이조" in it }
    }
}
