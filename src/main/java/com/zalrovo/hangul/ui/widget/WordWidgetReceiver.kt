/*
 * Registers WordGlanceWidget as the Glance widget that this app-widget broadcast receiver creates
 * and updates.
 */
package com.zalrovo.hangul.ui.widget

import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

/**
 * App widget receiver hosting [WordGlanceWidget]
 */
class WordWidgetReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = WordGlanceWidget()
}
