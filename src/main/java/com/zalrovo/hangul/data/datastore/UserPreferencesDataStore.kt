package com.zalrovo.hangul.data.datastore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The one Preferences DataStore that UserPreferencesManager and its helpers read and write.
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "user_preferences")
