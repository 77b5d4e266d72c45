/*
 * An empty compose rule is used because ActivityScenario starts the activity from the package
 * manager's launch intent, and the rule only finds and clicks nodes. Each screen counts as ready
 * only once a known text appears, then show dumps its texts and draws the window into a bitmap.
 * Native graphics mode and the fixed w360dp-h720dp-xhdpi size give the drawing real pixels at a
 * known size.
 */
package com.zalrovo.hangul

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start example (README): starts the app as Android does, the Application and then the manifest's
 * launcher activity, prints the texts on screen and writes PNGs to target/start/: the lobby, then
 * stage 1 opened from it. Not part of the normal test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class StartExample {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun start() {
        val ctx: Context = ApplicationProvider.getApplicationContext()
        // !! fails the run at once if the manifest declares no launcher activity.
        val launch = ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)!!
        // use closes the scenario, finishing the activity, even when a wait times out.
        ActivityScenario.launch<android.app.Activity>(launch).use { scenario ->
            rule.waitUntil(15_000) { rule.onAllNodes(hasText("단계 시작하기", substring = true)).fetchSemanticsNodes().isNotEmpty() }
            show(scenario, "lobby")
            rule.onNodeWithText("단계 시작하기", substring = true).performClick()
            // A node containing 가로 (across) marks the stage screen as loaded.
            rule.waitUntil(15_000) { rule.onAllNodes(hasText("가로", substring = true)).fetchSemanticsNodes().isNotEmpty() }
            show(scenario, "stage")
        }
    }

    private fun show(scenario: ActivityScenario<android.app.Activity>, name: String) {
        // Settling recomposition first makes the printed texts and the picture come from the same
        // frame.
        rule.waitForIdle()
        // A matcher that accepts every node, on the unmerged tree, reads each node's own texts
        // instead of texts merged into parents; nodes without Text add nothing.
        val texts = rule.onAllNodes(SemanticsMatcher("any node") { true }, useUnmergedTree = true).fetchSemanticsNodes()
            .flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
        println("== $name: " + texts.joinToString(" | "))
        scenario.onActivity { activity ->
            val v = activity.window.decorView
            // The decor view is drawn inside onActivity, on the main thread, at its laid-out width
            // and height.
            val bmp = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888).also { v.draw(Canvas(it)) }
            // The relative path resolves against the test's working directory, and mkdirs creates
            // target/start when it is missing.
            val file = File("target/start/$name.png").apply { parentFile!!.mkdirs() }
            // PNG is lossless, so the quality value of 100 has no effect.
            file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("== $name: wrote ${file.absolutePath}")
        }
    }
}
