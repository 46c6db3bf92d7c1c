/*
 * Keeps user edits to movies, series, live TV streams and categories as JSON files in app-private
 * storage, with one file per kind for each playlist, and replays those files into the local
 * database. The update and saveModifiedCategories methods write through the DAO on an IO
 * coroutine. They then read back every modified row of that kind and overwrite the matching file
 * with the whole list. The suspend restore methods parse each file with Gson and apply each entry
 * through DAO update calls. File names join the playlist key and a fixed suffix; saves take the
 * key from App.playlist, while restores take it from dao.getCurrentPlaylist().
 */
package com.galvalio.x9xtream.database

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galvalio.x9xtream.App
import com.galvalio.x9xtream.MyUtils
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MyModificationsHelper {
    companion object {

        /**
         * Suffixes are joined to the playlist key with an underscore, and the file is stored under
         * context.filesDir, so each playlist keeps its own set of files.
         */
        const val TVS_MODIFIED_FILE_POSTFIX = "m_tvs.txt"
        const val MOVIES_MODIFIED_FILE_POSTFIX = "m_mies.txt"
        const val SERIES_MODIFIED_FILE_POSTFIX = "m_sies.txt"

        const val CATEGORIES_MODIFIED_FILE_POSTFIX = "cats.txt"

        /**
         * Returns an empty list when the file is absent or when reading or parsing throws; the
         * error is printed and logged, never rethrown.
         */
        private fun restoreMoviesListFromFile(context: Context, fileName: String):  List<MovieStream> {
            try {
                val file = File(context.filesDir, fileName)
                if(!file.exists())
                    return emptyList()
                val stream = FileInputStream(file)
                val reader = BufferedReader(InputStreamReader(stream))
                val data = reader.use { it.readText() }
                // The anonymous TypeToken subclass keeps the generic element type at runtime,
                // which erasure would otherwise drop, so Gson builds MovieStream objects instead
                // of generic maps.
                val listType = object : TypeToken<List<MovieStream>>() {}.type
                val list = Gson().fromJson<List<MovieStream>>(data, listType)
                MyUtils.log("successfully recovered data from ${file.absolutePath}")
                return list
            } catch (error: Exception) {
                error.printStackTrace()
                MyUtils.log("eerrrrrr IN CHILD FUNCTION  ${error.message}")
            }
            return emptyList()
        }
        /**
         * Follows the same read-and-parse path as the movie variant, with Category as the element
         * type; it yields an empty list when the file is missing or fails to load.
         */
        private fun restoreCategoriesListFromFile(context: Context, fileName: String):  List<Category> {
            try {
                val file = File(context.filesDir, fileName)
                if(!file.exists())
                    return emptyList()
                val stream = FileInputStream(file)
                val reader = BufferedReader(InputStreamReader(stream))
                val data = reader.use { it.readText() }
                val listType = object : TypeToken<List<Category>>() {}.type
                val list = Gson().fromJson<List<Category>>(data, listType)
                MyUtils.log("successfully recovered data from ${file.absolutePath}")
                return list
            } catch (error: Exception) {
                error.printStackTrace()
                MyUtils.log("eerrrrrr IN CHILD FUNCTION  ${error.message}")
            }
            return emptyList()
        }

        /**
         * Follows the same read-and-parse path with SeriesStream elements; a missing or failing
         * file gives an empty list.
         */
        private fun restoreSeriesListFromFile(context: Context, fileName: String):  List<SeriesStream> {
            try {
                val file = File(context.filesDir, fileName)
                if(!file.exists())
                    return emptyList()
                val stream = FileInputStream(file)
                val reader = BufferedReader(InputStreamReader(stream))
                val data = reader.use { it.readText() }
                val listType = object : TypeToken<List<SeriesStream>>() {}.type
                val list = Gson().fromJson<List<SeriesStream>>(data, listType)
                MyUtils.log("successfully recovered data from ${file.absolutePath}")
                return list
            } catch (error: Exception) {
                error.printStackTrace()
                MyUtils.log("eerrrrrr IN CHILD FUNCTION  ${error.message}")
            }
            return emptyList()
        }
        /**
         * Follows the same read-and-parse path with LiveTvStream elements; a missing or failing
         * file gives an empty list.
         */
        private fun restoreTVsListFromFile(context: Context, fileName: String):  List<LiveTvStream> {
            try {
                val file = File(context.filesDir, fileName)
                if(!file.exists())
                    return emptyList()
                val stream = FileInputStream(file)
                val reader = BufferedReader(InputStreamReader(stream))
                val data = reader.use { it.readText() }
                val listType = object : TypeToken<List<LiveTvStream>>() {}.type
                val list = Gson().fromJson<List<LiveTvStream>>(data, listType)
                MyUtils.log("successfully recovered data from ${file.absolutePath}")
                return list
            } catch (error: Exception) {
                error.printStackTrace()
                MyUtils.log("eerrrrrr IN CHILD FUNCTION  ${error.message}")
            }
            return emptyList()
        }

        /**
         * FileOutputStream opens the file in overwrite mode, so each save replaces the previous
         * snapshot instead of appending to it.
         */
        private fun saveListToFile(context: Context, fileName: String, jsonString: String) {
            try {
                val file = File(context.filesDir, fileName)
                val fos = FileOutputStream(file)
                val writer = OutputStreamWriter(fos)
                writer.write(jsonString)
                // Closing flushes the writer's buffered characters to the file.
                writer.close()
                MyUtils.log("successfully wrote data to ${file.absolutePath}")
            } catch (error: Exception) {
                // A failed write is only logged.
                error.printStackTrace()
                MyUtils.log("eerrrrrr ${error.message}")
            }
        }

        /**
         * Does nothing when App.playlist or context is null. The branch is chosen by the item's
         * runtime type, and any other type is ignored. The work runs in a fresh IO scope that is
         * tied to no lifecycle, so the caller gets no completion signal.
         */
        fun update(context: Context?, item: Any?) {
            val playlist = App.playlist ?: return
            if(context != null) {
                CoroutineScope(Dispatchers.IO).launch {
                    val dao = LocalDb.dao(context)
                    if(item is MovieStream) {
                        dao.update(item)
                        // The read-back comes after dao.update so that the new change is part of
                        // the snapshot; the file then holds every modified movie, not only this
                        // item.
                        val list = dao.getModifiedMovies()
                        val jsonString = Gson().toJson(list)
                        saveListToFile(context, "${playlist.key}_$MOVIES_MODIFIED_FILE_POSTFIX", jsonString)
                    }
                    if(item is SeriesStream) {
                        dao.update(item)
                        val list = dao.getModifiedSeries()
                        val jsonString = Gson().toJson(list)
                        saveListToFile(context, "${playlist.key}_$SERIES_MODIFIED_FILE_POSTFIX", jsonString)
                    }
                    if(item is LiveTvStream) {
                        dao.update(item)
                        val list = dao.getModifiedTVs()
                        val jsonString = Gson().toJson(list)
                        saveListToFile(context, "${playlist.key}_$TVS_MODIFIED_FILE_POSTFIX", jsonString)
                    }
                }
            }
        }

        /**
         * Snapshots all modified categories for the current playlist into its categories file; it
         * skips the work when the playlist or context is null.
         */
        fun saveModifiedCategories(context: Context?) {
            val playlist = App.playlist ?: return
            if(context != null) {
                CoroutineScope(Dispatchers.IO).launch {
                    val dao = LocalDb.dao(context)
                    val list = dao.getModifiedCategories()
                    val jsonString = Gson().toJson(list)
                    saveListToFile(context, "${playlist.key}_$CATEGORIES_MODIFIED_FILE_POSTFIX", jsonString)
                }
            }
        }

        /**
         * Looks up the program for the channel's epgChannelId at the current time in seconds, for
         * example 1700000000123 ms becomes 1700000000. If no program is found, onComplete is never
         * called.
         */
        fun getProgram (context: Context, item: LiveTvStream, onComplete: ((EPGProgram) -> Unit)) {
            CoroutineScope(Dispatchers.IO).launch {
                // Database call on IO
                val program = LocalDb.dao(context.applicationContext).getEPGProgram(
                    (System.currentTimeMillis()) / 1000,
                    item.epgChannelId
                )?: return@launch  // Return early if null

                // Switches to the main dispatcher so the callback runs on the main thread.
                withContext(Dispatchers.Main) {
                    onComplete(program)
                }
            }
        }

        /**
         * Must be called from a coroutine. It applies each restored category's name, id, type and
         * lock flag through updateCategory. A Throwable from any call is logged, and the remaining
         * entries are skipped, while earlier updates stay applied.
         */
        suspend fun restoreCategoryModificationsFromFile(context: Context) {
            try {
                val dao = LocalDb.dao(context)
                // With no current playlist there is no key to build the file name, so nothing is
                // restored.
                val playlist = dao.getCurrentPlaylist() ?: return

                val catList = restoreCategoriesListFromFile(
                    context,
                    "${playlist.key}_$CATEGORIES_MODIFIED_FILE_POSTFIX"
                )

                // isLocked is converted with toDbInt before it is stored.
                catList.forEach { category ->
                    dao.updateCategory(
                        category.categoryName,
                        category.categoryId,
                        category.type,
                        category.isLocked.toDbInt()
                    )
                }
            } catch (error: Throwable) {
                MyUtils.log("eerrrrrr IN PARENT FUNCTION ${error.message}")
            }
        }

        /**
         * Reads all three files before applying any of them. A missing or unreadable file yields
         * an empty list, so the other kinds are still restored.
         */
        suspend fun restoreStreamModificationsFromFiles(context: Context) {
            try {
                val dao = LocalDb.dao(context)
                val playlist = dao.getCurrentPlaylist() ?: return

                val moviesList = restoreMoviesListFromFile(context, "${playlist.key}_$MOVIES_MODIFIED_FILE_POSTFIX")
                val seriesList = restoreSeriesListFromFile(context, "${playlist.key}_$SERIES_MODIFIED_FILE_POSTFIX")
                val tvsList = restoreTVsListFromFile(context, "${playlist.key}_$TVS_MODIFIED_FILE_POSTFIX")

                // Passes category id and name, with null replaced by an empty string, together
                // with the favorite flag converted by toDbInt and the watched value as is.
                moviesList.forEach { movie ->
                    dao.updateMovie(
                        movie.categoryId ?: "",
                        movie.name ?: "",
                        movie.favorite.toDbInt(),
                        movie.watched
                    )
                }

                // Series entries are applied with the same field mapping as movies.
                seriesList.forEach { series ->
                    dao.updateSeries(
                        series.categoryId ?: "",
                        series.name ?: "",
                        series.favorite.toDbInt(),
                        series.watched
                    )
                }

                // Live TV entries are applied with the same field mapping; if an update throws,
                // the outer catch logs it and later entries are not applied.
                tvsList.forEach { tvs ->
                    dao.updateTvs(
                        tvs.categoryId ?: "",
                        tvs.name ?: "",
                        tvs.favorite.toDbInt(),
                        tvs.watched
                    )
                }
            } catch (error: Throwable) {
                // Only the message is logged here, unlike the child functions, which also print
                // the stack trace.
                MyUtils.log("eerrrrrr IN PARENT FUNCTION ${error.message}")
            }
        }

    }
}
