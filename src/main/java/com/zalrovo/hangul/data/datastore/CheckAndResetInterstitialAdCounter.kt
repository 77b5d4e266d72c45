/*
 * Resets the stored interstitial ad counter to zero and flags an ad once the count passes five.
 */
package com.zalrovo.hangul.data.datastore

import androidx.datastore.preferences.core.MutablePreferences
import kotlin.jvm.internal.Ref

private suspend fun MutablePreferences.checkAndResetInterstitialAdCounter(shouldShowAd: Ref.BooleanRef) {
    val currentCount = get(UserPreferencesManager.KEY_INTERSTITIAL_AD_COUNTER) ?: 0
    // Strictly greater: a count of 5 changes nothing, while 6 resets it.
    if (currentCount > 5) {
        set(UserPreferencesManager.KEY_INTERSTITIAL_AD_COUNTER, 0)
        shouldShowAd.element = true
    }
}
