/*
 * Implements AppDatabase's schema handling for Room, covering its single words table, and lazily
 * supplies the WordDao implementation. When the database file is opened, Room drives the open
 * delegate. On a fresh file, createAllTables builds the table and records the schema hash.
 * onValidateSchema compares the table found on disk with the expected columns. onOpen starts
 * invalidation tracking, so flow queries from the DAO run again after writes to words.
 */
package com.zalrovo.hangul.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

/**
 * What Room's compiler generates for AppDatabase (this build runs no annotation processor).
 */
public class AppDatabase_Impl : AppDatabase() {
  /**
   * The DAO implementation is built once, on the first wordDao call, and then shared by every
   * later caller.
   */
  private val _wordDao: Lazy<WordDao> = lazy { WordDao_Impl(this) }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Version 1 here must equal the @Database version on AppDatabase. The first hash must equal
    // the one createAllTables writes into room_master_table, because the stored hash is what later
    // opens are checked against.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1, "6d3f1b7c0a9e4c52b8e2f41a7c9d0e11", "0bf53cbbbac7d58af8d2596a82d6a447") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // Column names, types and NOT NULL flags must match onValidateSchema exactly, or the next
        // open fails validation. The boolean fields are stored as INTEGER.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `words` (`id` TEXT NOT NULL, `word` TEXT NOT NULL, `meaning` TEXT NOT NULL, `category` TEXT NOT NULL, `difficulty` INTEGER NOT NULL, `isLearned` INTEGER NOT NULL, `isPreLearned` INTEGER NOT NULL, `learnedTimestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6d3f1b7c0a9e4c52b8e2f41a7c9d0e11')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        // Only the words table is dropped here; room_master_table is left alone.
        connection.execSQL("DROP TABLE IF EXISTS `words`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // This registers the words table for change tracking, which lets observed queries re-emit
        // after inserts and updates.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Builds the expected table description column by column. The fourth argument is the
      // primary-key position: 1 for id and 0 for every other column. Any mismatch returns a failed
      // result that carries both the expected and the found description.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsWords: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsWords.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWords.put("word", TableInfo.Column("word", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWords.put("meaning", TableInfo.Column("meaning", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWords.put("category", TableInfo.Column("category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWords.put("difficulty", TableInfo.Column("difficulty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWords.put("isLearned", TableInfo.Column("isLearned", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWords.put("isPreLearned", TableInfo.Column("isPreLearned", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWords.put("learnedTimestamp", TableInfo.Column("learnedTimestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // The two empty sets mean the words table declares no foreign keys and no indices.
        val _infoWords = TableInfo("words", _columnsWords, mutableSetOf(), mutableSetOf())
        val _existingWords: TableInfo = TableInfo.read(connection, "words")
        if (!_infoWords.equals(_existingWords)) {
          return RoomOpenDelegate.ValidationResult(false, "words(com.zalrovo.hangul.data.local.WordEntity).\n Expected:\n" + _infoWords + "\n Found:\n" + _existingWords)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker =
      InvalidationTracker(this, mutableMapOf(), mutableMapOf(), "words")

  public override fun clearAllTables() {
    super.performClear(false, "words")
  }

  /**
   * Maps WordDao to the type converters that its implementation reports it needs.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> =
      mapOf(WordDao::class to WordDao_Impl.getRequiredConverters())

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> = emptySet()

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> = emptyList()

  public override fun wordDao(): WordDao = _wordDao.value
}
