/*
 * Renders a home-screen widget with Jetpack Glance that shows one vocabulary entry: a header with
 * its category, the word itself, its meaning and an example sentence. provideGlance first loads
 * the entry on the IO dispatcher. It then passes plain strings into the private WidgetContent
 * composable, using fixed Korean text for any value that is missing. Tapping anywhere on the
 * widget launches MainActivity.
 */
package com.zalrovo.hangul.ui.widget

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.action.actionParametersOf
import androidx.glance.action.actionStartActivity
import androidx.glance.action.clickable
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.provideContent
import androidx.glance.background
import androidx.glance.ImageProvider
import androidx.glance.layout.Alignment
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider
import com.zalrovo.hangul.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Word of the Day Widget
 * Displays today's word with meaning and example sentence.
 * Tapping the widget opens the app.
 */
class WordGlanceWidget : GlanceAppWidget() {

    /**
     * Glance calls this for each widget instance; loading finishes before provideContent because
     * the composition only receives already-resolved strings and does no loading of its own.
     */
    override suspend fun provideGlance(context: Context, id: GlanceId) {
        // Load the word data off the main thread
        val wordData = withContext(Dispatchers.IO) {
            // The result is nullable; a null result makes every field below fall back to its
            // built-in default.
            loadWordData(context)
        }

        provideContent {
            // Each elvis fallback applies when wordData is null or that field is null; an empty
            // string is passed through unchanged rather than replaced.
            WidgetContent(
                wordTitle = wordData?.word ?: "가을하늘",
                wordCategory = wordData?.category ?: "자연",
                wordMeaning = wordData?.meaning ?: "가을철의 맑고 푸른 하늘.",
                wordExample = wordData?.example ?: "가을하늘이 높고 푸르다."
            )
        }
    }

    /**
     * Takes only plain strings, so the layout does not depend on the type returned by
     * loadWordData.
     */
    @Composable
    private fun WidgetContent(
        wordTitle: String,
        wordCategory: String,
        wordMeaning: String,
        wordExample: String
    ) {
        // Background comes before padding, so the frame drawable fills the whole area and the 12
        // dp inset only shifts the content; the root clickable makes the entire widget one tap
        // target, and the empty actionParametersOf() starts MainActivity without extra parameters.
        Column(
            modifier = GlanceModifier
                .fillMaxSize()
                .background(ImageProvider(android.R.drawable.dialog_holo_light_frame)) // framework drawable resource
                .padding(12.dp)
                .clickable(actionStartActivity<MainActivity>(actionParametersOf())),
            verticalAlignment = Alignment.CenterVertically,
            horizontalAlignment = Alignment.Start
        ) {
            // Header: "오늘의 예습 단어" + Category Tag
            Row(
                modifier = GlanceModifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "💡 오늘의 예습 단어",
                    style = TextStyle(
                        color = ColorProvider(androidx.compose.ui.graphics.Color(0xFF3F51B5)), // Indigo
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold
                    )
                )
                // defaultWeight lets this spacer absorb the row's leftover width, pushing the
                // category tag to the right edge.
                Spacer(modifier = GlanceModifier.defaultWeight())
                // The category is bracketed, so the fallback category 자연 renders as "[자연]".
                Text(
                    text = "[$wordCategory]",
                    style = TextStyle(
                        color = ColorProvider(androidx.compose.ui.graphics.Color(0xFF757575)), // Grey
                        fontSize = 11.sp
                    )
                )
            }

            Spacer(modifier = GlanceModifier.height(4.dp))

            // Word title (bold, large)
            Text(
                text = wordTitle,
                style = TextStyle(
                    color = ColorProvider(androidx.compose.ui.graphics.Color(0xFF212121)), // Near black
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )
            )

            // The meaning below is capped at two lines and the example at one, so long entries are
            // cut off instead of growing the column.
            Spacer(modifier = GlanceModifier.height(2.dp))

            // Meaning
            Text(
                text = wordMeaning,
                style = TextStyle(
                    color = ColorProvider(androidx.compose.ui.graphics.Color(0xFF424242)),
                    fontSize = 12.sp
                ),
                maxLines = 2
            )

            // The example gets a "예) " prefix, so the fallback 가을하늘이 높고 푸르다. renders as "예) 가을하늘이
            // 높고 푸르다.".
            Spacer(modifier = GlanceModifier.height(4.dp))

            // Example sentence
            Text(
                text = "예) $wordExample",
                style = TextStyle(
                    color = ColorProvider(androidx.compose.ui.graphics.Color(0xFF888888)),
                    fontSize = 11.sp
                ),
                maxLines = 1
            )
        }
    }
}
