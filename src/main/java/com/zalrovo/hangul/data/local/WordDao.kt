/*
 * Declares the Room queries over the words table: bulk seeding, single-row updates, observable
 * lists of all words and of learned words, and one-off picks for pre-learning and random display.
 * Queries that return a Flow re-emit whenever the table changes, while the suspend ones run once
 * per call.
 */
package com.zalrovo.hangul.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface WordDao {
    /**
     * IGNORE keeps any existing row with the same id, so seeding again never overwrites learned or
     * pre-learned flags.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertAll(words: List<WordEntity>)

    @Update
    suspend fun update(word: WordEntity)

    @Query("SELECT * FROM words ORDER BY id ASC")
    fun getAllWordsFlow(): Flow<List<WordEntity>>

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM words WHERE id = :id LIMIT 1")
    suspend fun getWordById(id: String): WordEntity?

    @Query("SELECT * FROM words WHERE isLearned = 1 ORDER BY learnedTimestamp DESC")
    fun getLearnedWordsFlow(): Flow<List<WordEntity>>

    /**
     * Returns the easiest unlearned words first, at most limit rows. The result is an empty list
     * once every word is learned.
     */
    @Query("SELECT * FROM words WHERE isLearned = 0 ORDER BY difficulty ASC LIMIT :limit")
    suspend fun getWordsForPreLearning(limit: Int): List<WordEntity>

    @Query("SELECT * FROM words ORDER BY RANDOM() LIMIT 1")
    suspend fun getRandomWord(): WordEntity?

    @Query("UPDATE words SET isLearned = 1, learnedTimestamp = :timestamp WHERE word = :wordText")
    suspend fun markWordLearned(wordText: String, timestamp: Long)

    @Query("UPDATE words SET isPreLearned = 1 WHERE id = :id")
    suspend fun markWordPreLearned(id: String)
}
