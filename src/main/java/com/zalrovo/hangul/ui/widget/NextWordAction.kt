package com.zalrovo.hangul.ui.widget

import android.content.Context

import androidx.datastore.preferences.core.intPreferencesKey
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import androidx.glance.appwidget.state.updateAppWidgetState

/**
 * 다음 단어 버튼 핸들러
 */
class NextWordAction : ActionCallback {
    /**
     * Re-renders only the widget identified by glanceId; the action parameters are never read.
     */
    override suspend fun onAction(
        context: Context,
        glanceId: GlanceId,
        parameters: ActionParameters
    ) {
        // 위젯 새로고침: a new tap count makes the running widget session read another word
        updateAppWidgetState(context, glanceId) { it[TAP_COUNT] = (it[TAP_COUNT] ?: 0) + 1 }
        WordGlanceWidget().update(context, glanceId)
    }

    companion object {
        val TAP_COUNT = intPreferencesKey("next_word_taps")
    }
}
