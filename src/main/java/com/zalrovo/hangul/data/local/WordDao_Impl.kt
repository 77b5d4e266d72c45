/*
 * Stores and reads vocabulary rows in the SQLite `words` table through a Room database,
 * implementing WordDao. Two statement adapters are built once in init and reused. Each binds every
 * WordEntity field in a fixed column order, one for the bulk insert and one for the update by id.
 * Every query method prepares its own statement, binds its arguments, maps each row back into a
 * WordEntity and closes the statement in a finally block. Suspending calls run through
 * performSuspending, reads on read-only connections and writes inside a transaction, while the two
 * list queries return Flows that re-run when the `words` table changes.
 */
package com.zalrovo.hangul.data.local

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * The only shared state is the database handle and the two adapters, all assigned once in init and
 * never reassigned, so each call gets its connection afresh from __db.
 */
public class WordDao_Impl(
  __db: RoomDatabase,
) : WordDao {
  /**
   * Every method passes this database to performSuspending or createFlow, which supply the
   * connection used to prepare statements.
   */
  private val __db: RoomDatabase

  /**
   * Backs insertAll; its INSERT OR IGNORE means a row that breaks a table constraint, such as a
   * duplicate key, is skipped silently while the rest of the list is still inserted.
   */
  private val __insertAdapterOfWordEntity: EntityInsertAdapter<WordEntity>

  private val __updateAdapterOfWordEntity: EntityDeleteOrUpdateAdapter<WordEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfWordEntity = object : EntityInsertAdapter<WordEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR IGNORE INTO `words` (`id`,`word`,`meaning`,`category`,`difficulty`,`isLearned`,`isPreLearned`,`learnedTimestamp`) VALUES (?,?,?,?,?,?,?,?)"

      // Placeholder numbers 1 to 8 must stay in the same order as the column list in createQuery.
      // Booleans are stored as integers, so isLearned = true and isPreLearned = false bind 1 at
      // index 6 and 0 at index 7.
      protected override fun bind(statement: SQLiteStatement, entity: WordEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.word)
        statement.bindText(3, entity.meaning)
        statement.bindText(4, entity.category)
        // SQLite integers are bound as 64-bit values, so the Int difficulty is widened here and
        // narrowed back with toInt when rows are read.
        statement.bindLong(5, entity.difficulty.toLong())
        val _tmp: Int = if (entity.isLearned) 1 else 0
        statement.bindLong(6, _tmp.toLong())
        val _tmp_1: Int = if (entity.isPreLearned) 1 else 0
        statement.bindLong(7, _tmp_1.toLong())
        statement.bindLong(8, entity.learnedTimestamp)
      }
    }
    // Backs update; OR ABORT makes a constraint violation stop this statement, undo its changes
    // and raise an error instead of skipping the row.
    this.__updateAdapterOfWordEntity = object : EntityDeleteOrUpdateAdapter<WordEntity>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `words` SET `id` = ?,`word` = ?,`meaning` = ?,`category` = ?,`difficulty` = ?,`isLearned` = ?,`isPreLearned` = ?,`learnedTimestamp` = ? WHERE `id` = ?"

      // Binds the same eight columns in the same order as the insert adapter, plus one extra
      // placeholder for the WHERE clause.
      protected override fun bind(statement: SQLiteStatement, entity: WordEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.word)
        statement.bindText(3, entity.meaning)
        statement.bindText(4, entity.category)
        statement.bindLong(5, entity.difficulty.toLong())
        val _tmp: Int = if (entity.isLearned) 1 else 0
        statement.bindLong(6, _tmp.toLong())
        val _tmp_1: Int = if (entity.isPreLearned) 1 else 0
        statement.bindLong(7, _tmp_1.toLong())
        statement.bindLong(8, entity.learnedTimestamp)
        // The entity's own id fills the WHERE placeholder, so the SET writes id back to the value
        // it already has, and an entity whose id matches no row changes nothing.
        statement.bindText(9, entity.id)
      }
    }
  }

  /**
   * All inserts run on one writable connection inside a single transaction, so the list commits
   * together; an empty list inserts no rows.
   */
  public override suspend fun insertAll(words: List<WordEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfWordEntity.insert(_connection, words)
  }

  /**
   * The number of rows changed by handle is not passed on, so callers cannot tell whether the id
   * matched any row.
   */
  public override suspend fun update(word: WordEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfWordEntity.handle(_connection, word)
  }

  public override fun getAllWordsFlow(): Flow<List<WordEntity>> {
    val _sql: String = "SELECT * FROM words ORDER BY id ASC"
    // createFlow runs the query when the Flow is collected and runs it again each time Room
    // reports a change to the `words` table, for example after insertAll, update or either mark
    // method.
    return createFlow(__db, false, arrayOf("words")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column positions are looked up once per run, before stepping; getColumnIndexOrThrow
        // throws if a named column is missing from the result, so renaming a column breaks this
        // query at run time.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfWord: Int = getColumnIndexOrThrow(_stmt, "word")
        val _columnIndexOfMeaning: Int = getColumnIndexOrThrow(_stmt, "meaning")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfDifficulty: Int = getColumnIndexOrThrow(_stmt, "difficulty")
        val _columnIndexOfIsLearned: Int = getColumnIndexOrThrow(_stmt, "isLearned")
        val _columnIndexOfIsPreLearned: Int = getColumnIndexOrThrow(_stmt, "isPreLearned")
        val _columnIndexOfLearnedTimestamp: Int = getColumnIndexOrThrow(_stmt, "learnedTimestamp")
        val _result: MutableList<WordEntity> = mutableListOf()
        // step returns true once for each row, so an empty table yields an empty list rather than
        // null.
        while (_stmt.step()) {
          val _item: WordEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpWord: String
          _tmpWord = _stmt.getText(_columnIndexOfWord)
          val _tmpMeaning: String
          _tmpMeaning = _stmt.getText(_columnIndexOfMeaning)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpDifficulty: Int
          // Values outside the Int range keep only their low 32 bits after toInt.
          _tmpDifficulty = _stmt.getLong(_columnIndexOfDifficulty).toInt()
          val _tmpIsLearned: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsLearned).toInt()
          // Any nonzero stored value reads as true, so 1 and 2 both give isLearned = true and only
          // 0 gives false.
          _tmpIsLearned = _tmp != 0
          val _tmpIsPreLearned: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsPreLearned).toInt()
          _tmpIsPreLearned = _tmp_1 != 0
          val _tmpLearnedTimestamp: Long
          _tmpLearnedTimestamp = _stmt.getLong(_columnIndexOfLearnedTimestamp)
          _item = WordEntity(_tmpId,_tmpWord,_tmpMeaning,_tmpCategory,_tmpDifficulty,_tmpIsLearned,_tmpIsPreLearned,_tmpLearnedTimestamp)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when reading a column or building an
        // entity throws.
        _stmt.close()
      }
    }
  }

  public override suspend fun getWordById(id: String): WordEntity? {
    val _sql: String = "SELECT * FROM words WHERE id = ? LIMIT 1"
    // Runs on a read-only connection without a transaction, since a single SELECT needs no atomic
    // grouping.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        // The id is the only placeholder, so index 1 is the only one bound.
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfWord: Int = getColumnIndexOrThrow(_stmt, "word")
        val _columnIndexOfMeaning: Int = getColumnIndexOrThrow(_stmt, "meaning")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfDifficulty: Int = getColumnIndexOrThrow(_stmt, "difficulty")
        val _columnIndexOfIsLearned: Int = getColumnIndexOrThrow(_stmt, "isLearned")
        val _columnIndexOfIsPreLearned: Int = getColumnIndexOrThrow(_stmt, "isPreLearned")
        val _columnIndexOfLearnedTimestamp: Int = getColumnIndexOrThrow(_stmt, "learnedTimestamp")
        val _result: WordEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpWord: String
          _tmpWord = _stmt.getText(_columnIndexOfWord)
          val _tmpMeaning: String
          _tmpMeaning = _stmt.getText(_columnIndexOfMeaning)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpDifficulty: Int
          _tmpDifficulty = _stmt.getLong(_columnIndexOfDifficulty).toInt()
          val _tmpIsLearned: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsLearned).toInt()
          _tmpIsLearned = _tmp != 0
          val _tmpIsPreLearned: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsPreLearned).toInt()
          _tmpIsPreLearned = _tmp_1 != 0
          val _tmpLearnedTimestamp: Long
          _tmpLearnedTimestamp = _stmt.getLong(_columnIndexOfLearnedTimestamp)
          _result = WordEntity(_tmpId,_tmpWord,_tmpMeaning,_tmpCategory,_tmpDifficulty,_tmpIsLearned,_tmpIsPreLearned,_tmpLearnedTimestamp)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getLearnedWordsFlow(): Flow<List<WordEntity>> {
    // Only rows whose isLearned equals 1 are kept, newest first; stored timestamps 100, 300 and
    // 200 come out in the order 300, 200, 100.
    val _sql: String = "SELECT * FROM words WHERE isLearned = 1 ORDER BY learnedTimestamp DESC"
    // Like getAllWordsFlow, this list is recomputed after any change to `words`, even changes to
    // rows that are not learned.
    return createFlow(__db, false, arrayOf("words")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfWord: Int = getColumnIndexOrThrow(_stmt, "word")
        val _columnIndexOfMeaning: Int = getColumnIndexOrThrow(_stmt, "meaning")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfDifficulty: Int = getColumnIndexOrThrow(_stmt, "difficulty")
        val _columnIndexOfIsLearned: Int = getColumnIndexOrThrow(_stmt, "isLearned")
        val _columnIndexOfIsPreLearned: Int = getColumnIndexOrThrow(_stmt, "isPreLearned")
        val _columnIndexOfLearnedTimestamp: Int = getColumnIndexOrThrow(_stmt, "learnedTimestamp")
        val _result: MutableList<WordEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: WordEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpWord: String
          _tmpWord = _stmt.getText(_columnIndexOfWord)
          val _tmpMeaning: String
          _tmpMeaning = _stmt.getText(_columnIndexOfMeaning)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpDifficulty: Int
          _tmpDifficulty = _stmt.getLong(_columnIndexOfDifficulty).toInt()
          val _tmpIsLearned: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsLearned).toInt()
          _tmpIsLearned = _tmp != 0
          val _tmpIsPreLearned: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsPreLearned).toInt()
          _tmpIsPreLearned = _tmp_1 != 0
          val _tmpLearnedTimestamp: Long
          _tmpLearnedTimestamp = _stmt.getLong(_columnIndexOfLearnedTimestamp)
          _item = WordEntity(_tmpId,_tmpWord,_tmpMeaning,_tmpCategory,_tmpDifficulty,_tmpIsLearned,_tmpIsPreLearned,_tmpLearnedTimestamp)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getWordsForPreLearning(limit: Int): List<WordEntity> {
    // Picks unlearned rows, lowest difficulty first. The filter looks only at isLearned, and rows
    // with equal difficulty have no fixed order between them.
    val _sql: String = "SELECT * FROM words WHERE isLearned = 0 ORDER BY difficulty ASC LIMIT ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        // limit fills the LIMIT placeholder: 5 returns at most five rows and 0 returns an empty
        // list. A negative value such as -1 means no limit in SQLite, so every unlearned row comes
        // back.
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfWord: Int = getColumnIndexOrThrow(_stmt, "word")
        val _columnIndexOfMeaning: Int = getColumnIndexOrThrow(_stmt, "meaning")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfDifficulty: Int = getColumnIndexOrThrow(_stmt, "difficulty")
        val _columnIndexOfIsLearned: Int = getColumnIndexOrThrow(_stmt, "isLearned")
        val _columnIndexOfIsPreLearned: Int = getColumnIndexOrThrow(_stmt, "isPreLearned")
        val _columnIndexOfLearnedTimestamp: Int = getColumnIndexOrThrow(_stmt, "learnedTimestamp")
        val _result: MutableList<WordEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: WordEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpWord: String
          _tmpWord = _stmt.getText(_columnIndexOfWord)
          val _tmpMeaning: String
          _tmpMeaning = _stmt.getText(_columnIndexOfMeaning)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpDifficulty: Int
          _tmpDifficulty = _stmt.getLong(_columnIndexOfDifficulty).toInt()
          val _tmpIsLearned: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsLearned).toInt()
          _tmpIsLearned = _tmp != 0
          val _tmpIsPreLearned: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsPreLearned).toInt()
          _tmpIsPreLearned = _tmp_1 != 0
          val _tmpLearnedTimestamp: Long
          _tmpLearnedTimestamp = _stmt.getLong(_columnIndexOfLearnedTimestamp)
          _item = WordEntity(_tmpId,_tmpWord,_tmpMeaning,_tmpCategory,_tmpDifficulty,_tmpIsLearned,_tmpIsPreLearned,_tmpLearnedTimestamp)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getRandomWord(): WordEntity? {
    // ORDER BY RANDOM() gives each row a random key and sorts the whole table on every call. An
    // empty table yields null.
    val _sql: String = "SELECT * FROM words ORDER BY RANDOM() LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfWord: Int = getColumnIndexOrThrow(_stmt, "word")
        val _columnIndexOfMeaning: Int = getColumnIndexOrThrow(_stmt, "meaning")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfDifficulty: Int = getColumnIndexOrThrow(_stmt, "difficulty")
        val _columnIndexOfIsLearned: Int = getColumnIndexOrThrow(_stmt, "isLearned")
        val _columnIndexOfIsPreLearned: Int = getColumnIndexOrThrow(_stmt, "isPreLearned")
        val _columnIndexOfLearnedTimestamp: Int = getColumnIndexOrThrow(_stmt, "learnedTimestamp")
        val _result: WordEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpWord: String
          _tmpWord = _stmt.getText(_columnIndexOfWord)
          val _tmpMeaning: String
          _tmpMeaning = _stmt.getText(_columnIndexOfMeaning)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpDifficulty: Int
          _tmpDifficulty = _stmt.getLong(_columnIndexOfDifficulty).toInt()
          val _tmpIsLearned: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsLearned).toInt()
          _tmpIsLearned = _tmp != 0
          val _tmpIsPreLearned: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsPreLearned).toInt()
          _tmpIsPreLearned = _tmp_1 != 0
          val _tmpLearnedTimestamp: Long
          _tmpLearnedTimestamp = _stmt.getLong(_columnIndexOfLearnedTimestamp)
          _result = WordEntity(_tmpId,_tmpWord,_tmpMeaning,_tmpCategory,_tmpDifficulty,_tmpIsLearned,_tmpIsPreLearned,_tmpLearnedTimestamp)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun markWordLearned(wordText: String, timestamp: Long): Unit {
    // Rows are matched on the word text, not on id, so every row holding that text is marked; a
    // text that matches nothing changes no rows and raises no error.
    val _sql: String = "UPDATE words SET isLearned = 1, learnedTimestamp = ? WHERE word = ?"
    // Runs as a write inside a transaction; the change to `words` is what makes the learned-words
    // Flow emit the word at the head of its timestamp ordering.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        // Index 1 is the timestamp and index 2 is the word, matching the order of the placeholders
        // in the SQL.
        _stmt.bindLong(_argIndex, timestamp)
        _argIndex = 2
        _stmt.bindText(_argIndex, wordText)
        // One step runs the UPDATE; how many rows changed is not returned to the caller.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun markWordPreLearned(id: String): Unit {
    // Sets only isPreLearned, leaving isLearned and learnedTimestamp as they are, so a pre-learned
    // word still qualifies for getWordsForPreLearning.
    val _sql: String = "UPDATE words SET isPreLearned = 1 WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * The list is empty because every WordEntity field is stored directly as TEXT or INTEGER, with
     * no type converters involved.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
