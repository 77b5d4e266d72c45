/*
 * Increments the stored interstitial ad counter and hands the new value back through the
 * reference.
 */
package com.zalrovo.hangul.data.datastore

import androidx.datastore.preferences.core.MutablePreferences
import kotlin.jvm.internal.Ref

private suspend fun MutablePreferences.incrementInterstitialAdCounter(newCount: Ref.IntRef) {
    val currentCount = get(UserPreferencesManager.KEY_INTERSTITIAL_AD_COUNTER) ?: 0
    // An absent counter counts as 0, so the first call stores 1.
    newCount.element = currentCount + 1
    set(UserPreferencesManager.KEY_INTERSTITIAL_AD_COUNTER, newCount.element)
}
