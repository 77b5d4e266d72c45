/*
 * Loads crossword stage definitions as a list of StageJsonData, preferring a remotely fetched JSON
 * copy and falling back to the bundled asset file, and keeps the parsed list in memory. Every
 * public method goes through loadStagesJson, so the first call parses the JSON and later calls
 * reuse cachedStages until syncRemoteStages clears it after a reported remote update. The raw
 * stage data becomes preview word lists, a solution grid with clue numbers on its cells, and
 * finally a playable CrosswordStage whose starter letters and tile pool come from
 * TilePoolGenerator.
 */
package com.zalrovo.hangul.data.repository

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zalrovo.hangul.data.model.CrosswordCell
import com.zalrovo.hangul.data.model.CrosswordClue
import com.zalrovo.hangul.data.model.CrosswordStage
import com.zalrovo.hangul.data.model.Direction
import com.zalrovo.hangul.data.model.KoreanWord
import com.zalrovo.hangul.data.model.StageJsonData
import com.zalrovo.hangul.data.remote.RemoteConfigManager
import com.zalrovo.hangul.domain.engine.TilePoolGenerator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class StageRepository(private val context: Context) {
    private val gson = Gson()
    /**
     * Holds the last parsed stage list; null means the next load reads the remote or asset JSON
     * again.
     */
    private var cachedStages: List<StageJsonData>? = null

    private suspend fun loadStagesJson(): List<StageJsonData> = withContext(Dispatchers.IO) {
        // Once a list is stored, storage is not read again, even if that stored list is empty.
        if (cachedStages != null) return@withContext cachedStages!!
        
        // 1. Prefer the cached remote stages JSON when it holds a complete stage set
        val remoteJson = RemoteConfigManager.getCachedStagesJson(context)
        if (!remoteJson.isNullOrBlank()) {
            try {
                val type = object : TypeToken<List<StageJsonData>>() {}.type
                val stages: List<StageJsonData> = gson.fromJson(remoteJson, type)
                // A remote list with fewer than 280 stages is neither cached nor returned, and
                // loading goes on to the bundled asset.
                if (stages.isNotEmpty() && stages.size >= 280) {
                    cachedStages = stages
                    return@withContext stages
                }
            } catch (e: Exception) {
                // A remote parse failure is only logged, so the asset fallback still runs.
                e.printStackTrace()
            }
        }

        // 2. Fall back to the stages bundled in the app assets
        val reader = try {
            context.assets.open("data/stages.json").bufferedReader()
        } catch (e: Exception) {
            e.printStackTrace()
            // A missing asset gives an empty list that is not cached, so the next call tries
            // again.
            return@withContext emptyList()
        }
        
        val jsonString = try {
            reader.use { it.readText() }
        } catch (e: Exception) {
            e.printStackTrace()
            return@withContext emptyList()
        }
        try {
            val type = object : TypeToken<List<StageJsonData>>() {}.type
            val stages: List<StageJsonData> = gson.fromJson(jsonString, type)
            // The asset result is cached without the size check applied to remote data.
            cachedStages = stages
            stages
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }

    suspend fun syncRemoteStages() {
        // Fetch and store the latest remote stages
        val updated = RemoteConfigManager.fetchAndSaveStages(context)
        // The cache is dropped only when the fetch reports an update; otherwise the current list
        // stays in use.
        if (updated) {
            // Drop cached stages so the next load picks up the new remote data
            cachedStages = null
        }
    }

    suspend fun getTotalStageCount(): Int {
        return loadStagesJson().size
    }

    suspend fun getAllStagesData(): List<StageJsonData> {
        return withContext(Dispatchers.IO) {
            loadStagesJson()
        }
    }

    suspend fun getPreviewWordsForStage(currentStage: Int): List<KoreanWord> = withContext(Dispatchers.IO) {
        val stages = loadStagesJson()
        val previewList = mutableListOf<KoreanWord>()
        
        val seenWords = mutableSetOf<String>()
        
        // Gather words from stage currentStage, stage currentStage + 1, and stage currentStage + 2
        val targetStageNums = listOf(currentStage, currentStage + 1, currentStage + 2)
        
        for (stNum in targetStageNums) {
            val stageData = stages.find { it.stageNumber == stNum }
            if (stageData != null) {
                // Clues are shuffled within each stage, but stages keep ascending order, so words
                // from earlier stages come first.
                val cluesShuffled = stageData.clues.shuffled()
                for (clue in cluesShuffled) {
                    // Words are matched by text, so a word repeated in a later stage keeps the id,
                    // meaning and category of its first occurrence.
                    if (!seenWords.contains(clue.word)) {
                        seenWords.add(clue.word)
                        previewList.add(
                            KoreanWord(
                                id = clue.id,
                                word = clue.word,
                                meaning = clue.clue,
                                category = stageData.title,
                                difficulty = stageData.difficulty
                            )
                        )
                    }
                }
            }
        }
        previewList
    }

    suspend fun getCleanStageTemplate(stageNumber: Int): Pair<List<List<CrosswordCell>>, List<CrosswordClue>>? = withContext(Dispatchers.Default) {
        val stages = loadStagesJson()
        // Unknown stage numbers fall back to the first stage
        val stageData = stages.find { it.stageNumber == stageNumber }
            ?: stages.firstOrNull()
            ?: return@withContext null

        val size = stageData.gridSize
        // Each cell starts blank; only cells covered by some clue word are overwritten below.
        val grid = Array(size) { row ->
            Array(size) { col ->
                CrosswordCell(
                    row = row,
                    col = col,
                    correctChar = ' ',
                    isBlank = true
                )
            }
        }

        val domainClues = mutableListOf<CrosswordClue>()
        for (clueJson in stageData.clues) {
            // Any direction string other than ACROSS, in any letter case, is treated as DOWN.
            val direction = if (clueJson.direction.equals("ACROSS", ignoreCase = true)) {
                Direction.ACROSS
            } else {
                Direction.DOWN
            }

            val clue = CrosswordClue(
                id = clueJson.id,
                number = clueJson.number,
                direction = direction,
                word = clueJson.word,
                clue = clueJson.clue,
                startRow = clueJson.startRow,
                startCol = clueJson.startCol,
                length = clueJson.length
            )
            domainClues.add(clue)

            // Map word characters to the grid
            val word = clueJson.word
            // The span placed follows the word's actual characters, not clueJson.length.
            for (i in word.indices) {
                // Example: an ACROSS clue at row 2, column 3 with a three-letter word fills (2,3),
                // (2,4) and (2,5); a DOWN clue fills (2,3), (3,3) and (4,3).
                val r = if (direction == Direction.ACROSS) clueJson.startRow else clueJson.startRow + i
                val c = if (direction == Direction.ACROSS) clueJson.startCol + i else clueJson.startCol
                
                // Characters falling outside the grid are dropped rather than throwing.
                if (r in 0 until size && c in 0 until size) {
                    val existing = grid[r][c]
                    val isFirstCell = i == 0
                    // The other direction's number is copied from the existing cell, so a crossing
                    // cell keeps both numbers; a clue number is set only on a word's first cell.
                    val acrossNum = if (direction == Direction.ACROSS && isFirstCell) clueJson.number else existing.clueNumberAcross
                    val downNum = if (direction == Direction.DOWN && isFirstCell) clueJson.number else existing.clueNumberDown
                    // Where words cross, the later clue's character replaces the earlier one.
                    grid[r][c] = CrosswordCell(r, c, word[i], null, false, acrossNum, downNum)
                }
            }
        }
        Pair(grid.map { it.toList() }.toList(), domainClues)
    }

    suspend fun getStage(stageNumber: Int): CrosswordStage? = withContext(Dispatchers.Default) {
        // Build the clean stage layout
        val (cleanGrid, domainClues) = getCleanStageTemplate(stageNumber) ?: return@withContext null

        val stages = loadStagesJson()
        // The lookup repeats the template's fallback, so an unknown number returns the first
        // stage's number, title and size.
        val stageData = stages.find { it.stageNumber == stageNumber }
            ?: stages.firstOrNull()
            ?: return@withContext null

        // Place the starter letters and build the initial tile pool
        val (initialGrid, initialTilePool) = TilePoolGenerator.generateLayoutWithStarterLetters(cleanGrid, domainClues)

        CrosswordStage(
            stageNumber = stageData.stageNumber,
            title = stageData.title,
            gridSize = stageData.gridSize,
            difficulty = stageData.difficulty,
            clues = domainClues,
            grid = initialGrid,
            tilePool = initialTilePool
        )
    }
}
