/*
 * Room row in the words table, keyed by a string id, with learned flags and a timestamp that
 * defaults to 0.
 */
package com.zalrovo.hangul.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "words")
data class WordEntity(
    @PrimaryKey val id: String,
    val word: String,
    val meaning: String,
    val category: String,
    val difficulty: Int,
    val isLearned: Boolean = false,
    val isPreLearned: Boolean = false,
    val learnedTimestamp: Long = 0L
)
