/*
 * Loads the bundled word list into the local database and turns stored word entities back into
 * KoreanWord models for callers. Every public call switches to the IO dispatcher, except the
 * learned-words Flow, which maps each list the DAO emits. The widget and random-word lookups share
 * one fallback chain that ends in a fixed built-in word. Learned status is recorded by word text,
 * and pre-learned status by id.
 */
package com.zalrovo.hangul.data.repository

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zalrovo.hangul.data.local.AppDatabase
import com.zalrovo.hangul.data.local.WordEntity
import com.zalrovo.hangul.data.model.KoreanWord
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

class WordRepository(private val context: Context) {
    /**
     * The database comes from AppDatabase.getInstance(context), and the DAO is taken from it once
     * per repository.
     */
    private val db = AppDatabase.getInstance(context)
    private val wordDao = db.wordDao()
    private val gson = Gson()

    /**
     * Any failure, such as a missing asset or malformed JSON, is printed and swallowed, so callers
     * continue with whatever the table already holds.
     */
    suspend fun initDefaultWordsIfNeeded(): Unit = withContext(Dispatchers.IO) {
        try {
            // Load items from assets/data/words.json
            val jsonString = context.assets.open("data/words.json").bufferedReader().use { it.readText() }
            // The TypeToken keeps the List element type, which erasure would otherwise hide from
            // Gson.
            val wordsListType = object : TypeToken<List<KoreanWord>>() {}.type
            val wordsList: List<KoreanWord> = gson.fromJson(jsonString, wordsListType)

            // Every default word starts out neither learned nor pre-learned
            val entities = wordsList.map { 
                WordEntity(it.id, it.word, it.meaning, it.category, it.difficulty, isLearned = false, isPreLearned = false)
            }
            wordDao.insertAll(entities)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getAllLearnedWords(): Flow<List<KoreanWord>> {
        // The isPreLearned flag is dropped when mapping, since KoreanWord here receives only
        // isLearned.
        return wordDao.getLearnedWordsFlow().map { list ->
            list.map { 
                KoreanWord(it.id, it.word, it.meaning, it.category, it.difficulty, it.isLearned)
            }
        }
    }

    suspend fun getWordForWidget(): KoreanWord = withContext(Dispatchers.IO) {
        // Pick one to display. Check if there are fresh words first.
        val unPrelearned = wordDao.getWordsForPreLearning(1)
        if (unPrelearned.isNotEmpty()) {
            val entity = unPrelearned.first()
            KoreanWord(entity.id, entity.word, entity.meaning, entity.category, entity.difficulty, entity.isLearned)
        } else {
            // No word left to pre-learn: fall back to a fixed default word
            KoreanWord(
                id = "def",
                word = "일석이조",
                meaning = "한 가지 일로 두 가지 이익을 얻음.",
                category = "사자성어",
                difficulty = 1
            )
        }
    }

    suspend fun getRandomWord(): KoreanWord = withContext(Dispatchers.IO) {
        val entity = wordDao.getRandomWord()
        if (entity != null) {
            KoreanWord(entity.id, entity.word, entity.meaning, entity.category, entity.difficulty, entity.isLearned)
        } else {
            // For example, when the table is empty, this falls through to the pre-learning query
            // and then to the fixed default word.
            getWordForWidget()
        }
    }

    suspend fun markWordLearned(wordText: String): Unit = withContext(Dispatchers.IO) {
        // The word is matched by text rather than id, and stamped with the current epoch
        // milliseconds.
        wordDao.markWordLearned(wordText, System.currentTimeMillis())
    }

    suspend fun markWordPreLearned(id: String): Unit = withContext(Dispatchers.IO) {
        wordDao.markWordPreLearned(id)
    }
}
