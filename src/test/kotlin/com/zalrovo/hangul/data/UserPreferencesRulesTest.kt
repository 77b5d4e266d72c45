/*
 * Pins the rules kept by UserPreferencesManager, with each test starting from cleared settings.
 * Hints start at 3, each ad adds one hint up to 5 held and up to 3 ads a day, and useHint refuses
 * at zero. Cleared-stage progress only rises, and the interstitial counter trips on its third
 * increment and then resets to zero.
 */
package com.zalrovo.hangul.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.zalrovo.hangul.data.datastore.UserPreferencesManager
import com.zalrovo.hangul.resetAppState
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserPreferencesRulesTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private val prefs = UserPreferencesManager(ctx)

    @Before
    fun clean() = resetAppState(ctx)

    @Test
    fun hintsAreRefusedAtZeroAndAdHintsStopAtTheCaps() = runBlocking {
        assertTrue(prefs.addHintFromAd())            // 3 -> 4, first ad today
        assertTrue(prefs.addHintFromAd())            // 4 -> 5
        // Refused at 5 held although only two ads counted so far, so the held cap is checked apart
        // from the daily cap.
        assertFalse(prefs.addHintFromAd())           // 5 held: refused
        assertEquals(5, prefs.hintCountFlow.first())
        repeat(5) { assertTrue(prefs.useHint()) }
        assertFalse(prefs.useHint())
        assertEquals(0, prefs.hintCountFlow.first())
        assertTrue(prefs.addHintFromAd())            // third ad today
        assertFalse(prefs.addHintFromAd())           // daily cap of 3
        assertEquals(1, prefs.hintCountFlow.first())
        // Both values are 3: three ads were accepted, and the two refused tries were not counted.
        assertEquals(Pair(3, 3), prefs.dailyAdWatchInfoFlow.first())
    }

    @Test
    fun progressOnlyRisesAndTheInterstitialFiresEveryThirdCount() = runBlocking {
        prefs.setStageCleared(3)
        prefs.setStageCleared(1)
        // Clearing 3 sets the current stage to 4, and clearing 1 afterwards would give 2, yet the
        // value stays at 4.
        assertEquals(4, prefs.currentStageFlow.first())

        prefs.incrementInterstitialAdCounter(); prefs.incrementInterstitialAdCounter()
        // The false check leaves the count at 2, since one more increment is then enough to trip
        // it.
        assertFalse(prefs.checkAndResetInterstitialAdCounter())
        prefs.incrementInterstitialAdCounter()
        assertTrue(prefs.checkAndResetInterstitialAdCounter())
        assertEquals(0, prefs.interstitialAdCounterFlow.first())
    }
}
