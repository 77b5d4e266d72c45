/*
 * Checks that stages served through Remote Config replace the bundled stages when the served list
 * holds 280 entries, and leave them in place when it holds 279. serve writes a config file and
 * points the "remoteconfig.url" system property at it. startAndSync launches MainActivity, waits
 * until a cached stages JSON exists, then reads every stage through StageRepository and returns
 * the titles. The property is cleared after each test, so a later test sees no served config.
 */
package com.zalrovo.hangul.remote

import android.app.Application
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.zalrovo.hangul.MainActivity
import com.zalrovo.hangul.data.remote.RemoteConfigManager
import com.zalrovo.hangul.data.repository.StageRepository
import com.zalrovo.hangul.waitFor
import java.io.File
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RemoteStagesTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    /** Serves a Remote Config of [count] copies of bundled stage 1, renumbered, from a file: URL. */
    private fun serve(count: Int) {
        // Takes the first bundled stage as the template that every served stage copies.
        val stage1 = JSONArray(app.assets.open("data/stages.json").reader().readText()).getJSONObject(0)
        val stages = JSONArray()
        // Each copy is parsed afresh from stage1's text, so setting its number and title changes
        // only that copy; with count 3 the titles are 원격 1, 원격 2, 원격 3.
        for (n in 1..count) stages.put(JSONObject(stage1.toString()).put("stageNumber", n).put("title", "원격 $n"))
        val file = File.createTempFile("remote-config", ".json")
        // The whole array goes in as one string under stages_json, because the config is an object
        // of string values.
        file.writeText(JSONObject().put("stages_json", stages.toString()).toString())
        System.setProperty("remoteconfig.url", file.toURI().toString())
    }

    @After
    fun unset() { System.clearProperty("remoteconfig.url") }

    private fun startAndSync(): List<String> {
        ActivityScenario.launch(MainActivity::class.java).use {
            // Waits for the cached JSON rather than for a fixed time; use closes the activity
            // before the repository is read.
            waitFor { RemoteConfigManager.getCachedStagesJson(app) }
        }
        return runBlocking { StageRepository(app).getAllStagesData() }.map { it.title }
    }

    @Test
    fun aServedListOf280StagesReplacesTheBundledOnes() {
        serve(280)
        val titles = startAndSync()
        assertEquals(280, titles.size)
        assertEquals("원격 1", titles.first())
    }

    @Test
    fun aShorterServedListLeavesTheBundledStages() {
        serve(279)
        // These three titles are the bundled stages 1 to 3, so a list of 279 leaves the stages as
        // shipped.
        assertEquals(listOf("자연과 사람", "학교 가는 길", "집과 마당"), startAndSync())
    }
}
