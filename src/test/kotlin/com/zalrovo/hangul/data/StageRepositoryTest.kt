/*
 * Checks StageRepository against the bundled stage data. Stage 1 must build a 5x5 grid with
 * letters and clue numbers at known cells, starter letters that are correct and marked as hints,
 * and a tile pool holding exactly the letters of the open cells, none used. The second test seeds
 * the remote cache with a one-stage list and checks that an unknown stage number yields stage 1
 * and that the stage list still comes from the bundled data.
 */
package com.zalrovo.hangul.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.zalrovo.hangul.data.remote.RemoteConfigManager
import com.zalrovo.hangul.data.repository.StageRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StageRepositoryTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun stageOneIsBuiltFromTheBundledData() = runBlocking {
        val stage = StageRepository(ctx).getStage(1)!!
        val g = stage.grid
        assertEquals(5, g.size)
        // 사과나무 across and 사람 down share 사; 무지개 down crosses at 무; 번개 ends on 무지개's 개
        assertEquals('사', g[0][0].correctChar)
        assertEquals('무', g[0][3].correctChar)
        assertEquals('개', g[2][3].correctChar)
        // (0,0) starts both 1 across and 1 down, while (0,3) starts only 2 down.
        assertEquals(1, g[0][0].clueNumberAcross); assertEquals(1, g[0][0].clueNumberDown)
        assertEquals(2, g[0][3].clueNumberDown); assertNull(g[0][3].clueNumberAcross)
        assertEquals(3, g[2][2].clueNumberAcross)
        assertTrue(g[1][1].isBlank)

        val cells = g.flatten().filter { !it.isBlank }
        val starters = cells.filter { it.userChar != null }
        assertTrue(starters.isNotEmpty())
        assertTrue(starters.all { it.isRevealedByHint && it.userChar == it.correctChar })
        val open = cells.filter { it.userChar == null }
        // Sorted lists compare as multisets, so a letter needed by two open cells must appear
        // twice in the pool.
        assertEquals(open.map { it.correctChar }.sorted(), stage.tilePool.map { it.character }.sorted())
        assertTrue(stage.tilePool.none { it.isUsed })
    }

    @Test
    fun unknownStageFallsBackToTheFirstAndShortRemoteListIsIgnored() = runBlocking {
        // The cached list has one stage titled 원격 with no clues, and nothing else is cached.
        RemoteConfigManager.saveToLocalCache(ctx, """[{"stageNumber":1,"title":"원격","gridSize":3,"difficulty":1,"clues":[]}]""")
        val repo = StageRepository(ctx)
        assertEquals(1, repo.getStage(99)!!.stageNumber)
        // The list still starts with 자연과 사람 rather than the cached 원격, so this one-stage remote
        // list is not used.
        assertEquals("자연과 사람", repo.getAllStagesData().first().title)
    }
}
