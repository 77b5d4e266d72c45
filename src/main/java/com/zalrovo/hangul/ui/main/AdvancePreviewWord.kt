/*
 * Moves the preview word forward by mutating the Compose state holders in place, so callers read
 * the result from previewWord afterwards.
 */
package com.zalrovo.hangul.ui.main

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.zalrovo.hangul.data.model.KoreanWord
import com.zalrovo.hangul.data.repository.WordRepository

// Steps to the next word in the preview list; once the list runs out, a random word is fetched instead.
private suspend fun advancePreviewWord(
    wordRepo: WordRepository,
    previewWordList: MutableState<List<KoreanWord>>,
    previewWordIndex: MutableIntState,
    previewWord: MutableState<KoreanWord?>
) {
    // With an empty list, only the repository is used, and a null result leaves previewWord
    // unchanged.
    if (previewWordList.value.isNotEmpty()) {
        val nextIdx = previewWordIndex.intValue + 1
        // Example: with three words at index 2, nextIdx is 3, so a random word is fetched.
        if (nextIdx < previewWordList.value.size) {
            previewWordIndex.intValue = nextIdx
            previewWord.value = previewWordList.value[nextIdx]
        } else {
            val randomWord = wordRepo.getRandomWord()
            // The index stays at the end after a random word, so later calls keep fetching random
            // words; null wraps back to the first word.
            if (randomWord != null) { previewWord.value = randomWord }
            else { previewWordIndex.intValue = 0; previewWord.value = previewWordList.value.firstOrNull() }
        }
    } else {
        val randomWord = wordRepo.getRandomWord()
        if (randomWord != null) previewWord.value = randomWord
    }
}
