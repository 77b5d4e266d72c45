/*
 * Plays stage 1 through the real activity by touch: the lobby start button, then for each cell a
 * tap on the board followed by a tap on the tile with its letter. Cell positions are computed from
 * the bounds of the clickable cells labelled 1 and 2 under the fixed w360dp-h720dp screen, not
 * looked up one by one. The test ends once the next stage's screen shows and stored progress reads
 * 2.
 */
package com.zalrovo.hangul.game

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import com.zalrovo.hangul.MainActivity
import com.zalrovo.hangul.data.datastore.UserPreferencesManager
import com.zalrovo.hangul.resetAppState
import com.zalrovo.hangul.waitForText
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class PlayStageTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Before
    fun clean() = resetAppState(rule.activity)

    @Test
    fun stageOneIsPlayedToItsClearAndTheNextStageOpens() {
        rule.waitForText("1단계 시작하기")
        rule.onNodeWithText("1단계 시작하기").performClick()
        rule.waitForText("가로 1")
        // Cells 1 (0,0) and 2 (0,3) of the square board give where every cell lies.
        val one = rule.onNode(hasText("1") and hasClickAction()).fetchSemanticsNode().boundsInRoot
        val two = rule.onNode(hasText("2") and hasClickAction()).fetchSemanticsNode().boundsInRoot
        // Cells 1 and 2 sit at (0,0) and (0,3), three columns apart, so one cell step is a third
        // of their distance: lefts of 20 and 260 px give a pitch of 80.
        val pitch = (two.left - one.left) / 3
        // The board is 5 cells tall, so with one.top at 100 and pitch 80, anything whose top is
        // below 500 lies outside the board.
        val boardBottom = one.top + 5 * pitch
        val answers = listOf(0 to 0 to "사", 0 to 1 to "과", 0 to 2 to "나", 0 to 3 to "무",
            1 to 0 to "람", 1 to 3 to "지", 2 to 2 to "번", 2 to 3 to "개")
        for ((cell, letter) in answers) {
            val tile = rule.onAllNodes(hasText(letter) and hasClickAction()).fetchSemanticsNodes()
                .firstOrNull { it.boundsInRoot.top > boardBottom } ?: continue  // a starter letter: no tile
            val (r, c) = cell
            // A cell's centre is cell 1's centre moved by c columns and r rows: with pitch 80,
            // (2,3) lies 240 px right of it and 160 px down.
            rule.onRoot().performTouchInput { click(Offset(one.center.x + c * pitch, one.center.y + r * pitch)) }
            rule.onRoot().performTouchInput { click(tile.boundsInRoot.center) }
            // Settling after each pair lets the next lookup see the tile as used and the focus as
            // moved.
            rule.waitForIdle()
        }
        rule.waitForText("스테이지 2")
        assertEquals(2, runBlocking { UserPreferencesManager(rule.activity).currentStageFlow.first() })
    }
}
