/*
 * Credits a hint earned from an ad through the preferences manager.
 */
package com.zalrovo.hangul.ui.main

import com.zalrovo.hangul.data.datastore.UserPreferencesManager

suspend fun grantAdHint(prefs: UserPreferencesManager) {
    prefs.addHintFromAd()
}
