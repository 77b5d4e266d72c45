/*
 * Steps the preview word through a list held in Compose state, falling back to a random repository
 * word once the list is empty or exhausted.
 */
package com.zalrovo.hangul.ui.main

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.zalrovo.hangul.data.model.KoreanWord
import com.zalrovo.hangul.data.repository.WordRepository

suspend fun cyclePreviewWord(
    wordRepo: WordRepository,
    previewWordList: MutableState<List<KoreanWord>>,
    previewWordIndex: MutableIntState,
    previewWord: MutableState<KoreanWord?>
) {
    if (previewWordList.value.isEmpty()) {
        wordRepo.getRandomWord()?.let { previewWord.value = it }
        return
    }
    val nextIdx = previewWordIndex.intValue + 1
    if (nextIdx < previewWordList.value.size) {
        previewWordIndex.intValue = nextIdx
        previewWord.value = previewWordList.value[nextIdx]
    } else {
        // Past the end (e.g. index 4 of five), a random word is shown and the index stays 4; if
        // none, it wraps to 0.
        val randomWord = wordRepo.getRandomWord()
        if (randomWord != null) {
            previewWord.value = randomWord
        } else {
            previewWordIndex.intValue = 0
            previewWord.value = previewWordList.value.firstOrNull()
        }
    }
}
