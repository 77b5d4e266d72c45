/*
 * Shows one word from the app database in a home-screen widget, and swaps it for another when the
 * widget is tapped. provideGlance loads a first word on the IO dispatcher. Then provideContent
 * reads the tap count that NextWordAction keeps in widget state. Each change of that count
 * relaunches produceState, which calls the same loader. WidgetContent only renders the three
 * strings it is given, and its whole column is the tap target; when no word is found, built-in
 * strings stand in for the word, category and meaning.
 */
package com.zalrovo.hangul.ui.widget

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.ImageProvider
import androidx.glance.action.actionParametersOf
import androidx.glance.action.clickable
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.appwidget.provideContent
import androidx.glance.background
import androidx.glance.currentState
import androidx.glance.layout.Alignment
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.width
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider
import com.zalrovo.hangul.data.local.AppDatabase
import com.zalrovo.hangul.data.local.WordEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class WordGlanceWidget : GlanceAppWidget() {

    /**
     * Runs once per widget session. The first word is read before provideContent; the widget
     * then shows the same word until a tap (NextWordAction) asks for another.
     */
    override suspend fun provideGlance(context: Context, id: GlanceId) {
        // Fetch a random word, or fall back to the first pre-learning word
        val loadWord: suspend () -> WordEntity? = { withContext(Dispatchers.IO) {
            // The database handle is fetched inside the lambda, so every reload goes through
            // getInstance again.
            val db = AppDatabase.getInstance(context)
            val randomWord = db.wordDao().getRandomWord()
            // The pre-learning query runs only when getRandomWord returns null; it is called with
            // 1 and its first element is taken, so an empty list yields null.
            if (randomWord != null) {
                randomWord
            } else {
                val prelearning = db.wordDao().getWordsForPreLearning(1)
                prelearning.firstOrNull()
            }
        } }
        // Passing this word as produceState's initial value means the first frame already shows a
        // loaded word instead of the fallback strings.
        val firstWord = loadWord()

        provideContent {
            // The session outlives an update, so NextWordAction counts taps in this widget's state
            // and each new count reads another word.
            val taps = currentState(NextWordAction.TAP_COUNT) ?: 0
            // With taps at 0 the producer does nothing and firstWord stays. When taps goes from 1
            // to 2 the producer relaunches, and the previous word stays visible until loadWord
            // returns. A null result switches all three fields to their fallbacks.
            val wordData by produceState(firstWord, taps) { if (taps > 0) value = loadWord() }
            // These defaults apply when wordData is null, so in that case the three fallback
            // strings appear together.
            val wordText = wordData?.word ?: "일석이조"
            val wordCategory = wordData?.category ?: "사자성어"
            val wordMeaning = wordData?.meaning ?: "한 가지 일로 두 가지 이익을 얻음."
            WidgetContent(wordText = wordText, wordCategory = wordCategory, wordMeaning = wordMeaning)
        }
    }

    /**
     * Stateless rendering of the three strings into a fixed layout: header, word with category,
     * then meaning.
     */
    @Composable
    private fun WidgetContent(
        wordText: String,
        wordCategory: String,
        wordMeaning: String
    ) {
        // The click sits on the whole Column, so a tap anywhere in the widget triggers the
        // callback, and no parameters are passed to it.
        Column(
            modifier = GlanceModifier
                .fillMaxSize()
                .background(ImageProvider(android.R.drawable.dialog_holo_light_frame))
                .padding(10.dp)
                .clickable(actionRunCallback<NextWordAction>(actionParametersOf())), // Tapping runs NextWordAction
            verticalAlignment = Alignment.Vertical.CenterVertically,
            horizontalAlignment = Alignment.Horizontal.Start
        ) {
            // Headline
            Row(
                modifier = GlanceModifier.fillMaxWidth(),
                verticalAlignment = Alignment.Vertical.CenterVertically
            ) {
                Text(
                    text = "📖 오늘의 단어",
                    style = TextStyle(
                        color = ColorProvider(Color(0xFF8B5CF6)), // Purple
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                )
            }

            Spacer(modifier = GlanceModifier.height(6.dp))

            // Word and category
            Row(
                modifier = GlanceModifier.fillMaxWidth(),
                verticalAlignment = Alignment.Vertical.CenterVertically
            ) {
                Text(
                    text = wordText,
                    style = TextStyle(
                        color = ColorProvider(Color(0xFF212121)),
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold
                    )
                )
                
                Spacer(modifier = GlanceModifier.width(6.dp))
                
                // The category is wrapped in square brackets and drawn smaller and greyer beside
                // the word.
                Text(
                    text = "[$wordCategory]",
                    style = TextStyle(
                        color = ColorProvider(Color(0xFF757575)),
                        fontSize = 11.sp
                    )
                )
            }

            // The meaning below is capped at three lines, so a long definition cannot push past
            // the widget's bounds.
            Spacer(modifier = GlanceModifier.height(4.dp))

            // Meaning
            Text(
                text = wordMeaning,
                style = TextStyle(
                    color = ColorProvider(Color(0xFF424242)),
                    fontSize = 12.sp
                ),
                maxLines = 3
            )
        }
    }
}
