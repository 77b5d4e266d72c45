/*
 * Replaces a failed Preferences read with empty preferences, so collectors mapping it emit their
 * default values instead of failing.
 */
package com.zalrovo.hangul.data.datastore

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import kotlinx.coroutines.flow.FlowCollector

// 읽기 오류 시 빈 설정을 내보냄
internal suspend fun FlowCollector<Preferences>.emitEmptyPreferences(cause: Throwable) {
    emit(emptyPreferences())
}
