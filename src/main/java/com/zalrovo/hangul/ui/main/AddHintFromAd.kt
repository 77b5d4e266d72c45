/*
 * Suspends while the preferences manager records a hint from an ad.
 */
package com.zalrovo.hangul.ui.main

import com.zalrovo.hangul.data.datastore.UserPreferencesManager

private suspend fun addHintFromAd(prefs: UserPreferencesManager) {
    prefs.addHintFromAd()
}
