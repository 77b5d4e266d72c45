package com.zalrovo.hangul.data.datastore

import androidx.datastore.preferences.core.MutablePreferences
import kotlin.jvm.internal.Ref

/**
 * 힌트 사용 (개수 차감만 수행)
 * @param success 현재 개수가 1개 이상이어서 차감된 경우 true로 설정됨
 */
internal suspend fun MutablePreferences.useHint(
    success: Ref.BooleanRef
) {
    // An unset count means 3 hints remain, so the first use stores 2.
    val currentHints = this[UserPreferencesManager.KEY_HINT_COUNT] ?: 3
    if (currentHints > 0) {
        this[UserPreferencesManager.KEY_HINT_COUNT] = currentHints - 1
        success.element = true
    }
}
