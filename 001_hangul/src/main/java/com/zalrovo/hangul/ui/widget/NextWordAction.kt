package com.zalrovo.hangul.ui.widget

import android.content.Context

import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback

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
        // 위젯 새로고침
        WordGlanceWidget().update(context, glanceId)
    }
}
