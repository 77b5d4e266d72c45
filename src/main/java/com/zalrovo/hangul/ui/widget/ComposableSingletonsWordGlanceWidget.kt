/*
 * Holds two Glance composable lambdas as object fields, so each is built once and reused on every
 * composition. The header lambda lays out a title, a weighted spacer and a clickable button row,
 * and that button's content is the label lambda, so editing the label changes the header's button
 * too.
 */
package com.zalrovo.hangul.ui.widget

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.ImageProvider
import androidx.glance.action.actionParametersOf
import androidx.glance.action.actionStartActivity
import androidx.glance.action.clickable
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Row
import androidx.glance.layout.RowScope
import androidx.glance.layout.Spacer
import androidx.glance.layout.padding
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider

import com.zalrovo.hangul.MainActivity

internal object ComposableSingletonsWordGlanceWidgetKt {
    /**
     * The RowScope receiver is what lets this lambda be passed directly as a Row's content in the
     * header below.
     */
    val puzzleButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            "🎮 퍼즐풀기",
            style = TextStyle(
                color = ColorProvider(Color(0xFF1E88E5)),
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold
            )
        )
    }

    /**
     * The default-weight Spacer takes up the leftover width, which pushes the button to the row's
     * end. Tapping the button starts MainActivity with an empty parameter set.
     */
    val headerRow: @Composable RowScope.() -> Unit = {
        Text(
            "\uD83D\uDCA1 오늘의 예습 단어",
            style = TextStyle(
                color = ColorProvider(Color(0xFF3F51B5)),
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold
            )
        )
        Spacer(GlanceModifier.defaultWeight())
        // Button background is a framework drawable
        Row(
            modifier = GlanceModifier
                .background(ImageProvider(android.R.drawable.btn_default_small))
                .padding(horizontal = 6.dp, vertical = 2.dp)
                .clickable(actionStartActivity(MainActivity::class.java, actionParametersOf())),
            verticalAlignment = Alignment.CenterVertically,
            content = puzzleButtonLabel
        )
    }
}
