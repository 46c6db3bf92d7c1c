/*
 * Room data access for the app's database, covering playlists, the user's marks on categories and
 * streams, the programme guide, content refreshes and browsing. Each refresh method runs as one
 * transaction: it deletes one type's categories and that type's whole stream table, then inserts
 * the new rows, with category counts and sort positions worked out from the lists passed in.
 * Browsing builds raw SQL in itemsQuery for real and pseudo category ids. getCatsParental puts
 * four counted pseudo categories ahead of the stored ones, getCats drops the locked ones, and
 * nested pairs each visible category with its items, keeping only those that have some.
 */
package com.galvalio.x9xtream.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Transaction
import androidx.room.Update
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQuery
import com.galvalio.x9xtream.CONSTANTS
import com.galvalio.x9xtream.toStringSort

/**
 * Category types: 1 movies, 2 series, 3 live TV. The database holds the current playlist's
 * content only; a refresh replaces it.
 */
@Dao
abstract class DatabaseDAO {

    // Playlists
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(playlist: Playlist): Long

    /**
     * Room matches the row by primary key and returns how many rows were removed, 0 when none
     * matched.
     */
    @Delete
    abstract fun delete(playlist: Playlist): Int

    /**
     * Null when no playlist is marked current; if several are marked, LIMIT 1 takes one of them in
     * no set order.
     */
    @Query("SELECT * FROM playlist WHERE isCurrent = 1 LIMIT 1")
    abstract fun getCurrentPlaylist(): Playlist?

    @Query("SELECT * FROM playlist ORDER BY id")
    abstract fun getPlaylists(): List<Playlist>

    /**
     * Null when no playlist has this id.
     */
    @Query("SELECT * FROM playlist WHERE id = :id")
    abstract fun getPlaylist(id: Int): Playlist?

    @Query("UPDATE playlist SET isCurrent = 0")
    abstract fun logoutAllPlaylists()

    // Marks: favourites, continue watching, locks
    @Update
    abstract fun update(category: Category)

    /**
     * These updates match by primary key, so an object whose id is not in the table changes
     * nothing.
     */
    @Update
    abstract fun update(stream: MovieStream)

    @Update
    abstract fun update(stream: SeriesStream)

    @Update
    abstract fun update(stream: LiveTvStream)

    /**
     * These rows are the ones carrying the user's marks; the update queries below match rows by
     * categoryId and name rather than by id.
     */
    @Query("SELECT * FROM movie_streams WHERE favorite = 1 OR watched > 0")
    abstract fun getModifiedMovies(): List<MovieStream>

    @Query("SELECT * FROM series_streams WHERE favorite = 1 OR watched > 0")
    abstract fun getModifiedSeries(): List<SeriesStream>

    @Query("SELECT * FROM live_streams WHERE favorite = 1 OR watched > 0")
    abstract fun getModifiedTVs(): List<LiveTvStream>

    /**
     * Only locked categories count as modified, since favorite and watched exist on streams, not
     * on categories.
     */
    @Query("SELECT * FROM category WHERE isLocked = 1")
    abstract fun getModifiedCategories(): List<Category>

    /**
     * Every row with this name, categoryId and type gets the lock (1 or 0); if none matches,
     * nothing changes.
     */
    @Query("UPDATE category SET isLocked = :isLocked WHERE categoryId = :categoryId AND type = :type AND category_name = :name")
    abstract fun updateCategory(name: String, categoryId: String, type: Int, isLocked: Int)

    /**
     * Every movie sharing this categoryId and name gets both marks, so a duplicated name in one
     * category is marked twice.
     */
    @Query("UPDATE movie_streams SET favorite = :favorite, watched = :watched WHERE categoryId = :categoryId AND name = :name")
    abstract fun updateMovie(categoryId: String, name: String, favorite: Int, watched: Int)

    @Query("UPDATE series_streams SET favorite = :favorite, watched = :watched WHERE categoryId = :categoryId AND name = :name")
    abstract fun updateSeries(categoryId: String, name: String, favorite: Int, watched: Int)

    @Query("UPDATE live_streams SET favorite = :favorite, watched = :watched WHERE categoryId = :categoryId AND name = :name")
    abstract fun updateTvs(categoryId: String, name: String, favorite: Int, watched: Int)

    // EPG
    @Query("SELECT * FROM epg_programs WHERE channel_id = lower(:channelId) AND start <= :time AND stop > :time ORDER BY start LIMIT 1")
    abstract fun getEPGProgram(time: Long, channelId: String?): EPGProgram?

    @Query("SELECT * FROM epg_programs WHERE channel_id = lower(:channelId) AND stop > :time ORDER BY start LIMIT :limit")
    abstract fun getEPGPrograms(time: Long, channelId: String?, limit: Int): List<EPGProgram>

    /**
     * Empties the whole guide, every channel at once.
     */
    @Query("DELETE FROM epg_programs")
    abstract fun deleteEPGPrograms()

    @Insert
    abstract fun insertEPGPrograms(programs: List<EPGProgram>)

    /**
     * The delete and insert share one transaction, so if the insert fails the delete is rolled
     * back and the old guide stays.
     */
    @Transaction
    open fun replaceEPGPrograms(programs: List<EPGProgram>) {
        deleteEPGPrograms()
        insertEPGPrograms(programs)
    }

    // Content refresh
    @Query("DELETE FROM category WHERE type = :type")
    abstract fun deleteCats(type: Int)

    /**
     * A category that clashes on a unique key is replaced instead of failing the refresh.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertCats(cats: List<Category>)

    @Query("DELETE FROM live_streams")
    abstract fun deleteTvs()

    @Query("DELETE FROM movie_streams")
    abstract fun deleteMovies()

    @Query("DELETE FROM series_streams")
    abstract fun deleteSeries()

    @Insert
    abstract fun insertTvs(streams: List<LiveTvStream>)

    @Insert
    abstract fun insertMovies(streams: List<MovieStream>)

    @Insert
    abstract fun insertSeries(streams: List<SeriesStream>)

    /** Each category's count is set from the streams given with it. */
    @Transaction
    open fun replaceTvs(cats: List<Category>, streams: List<LiveTvStream>) {
        // deleteCats removes only type 3 categories, but deleteTvs clears every live stream.
        deleteCats(3); deleteTvs()
        // For streams with categoryIds "5", "5" and "7", the counts are {"5": 2, "7": 1}; a
        // category "9" with no streams gets 0.
        insertCats(counted(cats, streams.groupingBy { it.categoryId }.eachCount(), 3))
        insertTvs(streams)
    }

    @Transaction
    open fun replaceMovies(cats: List<Category>, streams: List<MovieStream>) {
        // Same order as replaceTvs: clear type 1 categories and all movies, then insert counted
        // categories before the streams.
        deleteCats(1); deleteMovies()
        insertCats(counted(cats, streams.groupingBy { it.categoryId }.eachCount(), 1))
        insertMovies(streams)
    }

    @Transaction
    open fun replaceSeries(cats: List<Category>, streams: List<SeriesStream>) {
        // Same steps for type 2 categories and the series table.
        deleteCats(2); deleteSeries()
        insertCats(counted(cats, streams.groupingBy { it.categoryId }.eachCount(), 2))
        insertSeries(streams)
    }

    /**
     * Mutates the given Category objects in place and gives each its index as sort, so a list [a,
     * b, c] stores sort 0, 1 and 2.
     */
    private fun counted(cats: List<Category>, counts: Map<String?, Int>, type: Int) =
        cats.mapIndexed { i, c -> c.also { it.type = type; it.sort = i; it.count = counts[c.categoryId] ?: 0 } }

    // Browsing
    @RawQuery
    abstract fun rawCats(query: SupportSQLiteQuery): List<Category>

    @RawQuery
    abstract fun rawTvs(query: SupportSQLiteQuery): List<LiveTvStream>

    @RawQuery
    abstract fun rawMovies(query: SupportSQLiteQuery): List<MovieStream>

    @RawQuery
    abstract fun rawSeries(query: SupportSQLiteQuery): List<SeriesStream>

    /**
     * Reads the single COUNT(*) value of a query built with count = true.
     */
    @RawQuery
    abstract fun rawCount(query: SupportSQLiteQuery): Int

    /**
     * Builds "SELECT * FROM table WHERE ... ORDER BY ..." for a category id, real or one of the
     * pseudo ids of CONSTANTS, or with count "SELECT COUNT(*)" of those rows. The order comes from
     * Int.toStringSort, never from the user.
     */
    private fun itemsQuery(table: String, categoryId: String, order: Int, count: Boolean = false): SupportSQLiteQuery {
        // Order codes that map to a blank string leave the rows in the database's own order.
        val sort = order.toStringSort()
        val orderBy = if (sort.isBlank()) "" else " ORDER BY $sort"
        val (sql, args) = when (categoryId) {
            // Only the real-category branch binds the id; the pseudo ids need no argument.
            CONSTANTS.CATEGORY_ID_ALL -> "SELECT * FROM $table$orderBy" to emptyArray<Any>()
            CONSTANTS.CATEGORY_ID_FAVORITE -> "SELECT * FROM $table WHERE favorite = 1$orderBy" to emptyArray()
            // Recently added ignores order and binds the limit as an argument; its ORDER BY is
            // fixed.
            CONSTANTS.CATEGORY_ID_RECENT_ADDED ->
                "SELECT * FROM $table ORDER BY added DESC LIMIT ?" to arrayOf(CONSTANTS.NUMBER_OF_RECENTLY_ADDED_RESULT)
            // A watched value of 0 means not in continue watching, so only rows marked at some
            // time appear, newest first.
            CONSTANTS.CATEGORY_ID_RECENT_WATCHED ->
                "SELECT * FROM $table WHERE watched > 0 ORDER BY watched DESC LIMIT ?" to arrayOf(CONSTANTS.NUMBER_OF_RECENTLY_WATCHED_RESULT)
            else -> "SELECT * FROM $table WHERE categoryId = ?$orderBy" to arrayOf(categoryId)
        }
        // Counting wraps the whole query as a subquery so LIMIT still applies: a recently added
        // count never exceeds NUMBER_OF_RECENTLY_ADDED_RESULT.
        return SimpleSQLiteQuery(if (count) "SELECT COUNT(*) FROM ($sql)" else sql, args)
    }

    /**
     * Each getter runs itemsQuery for its own table; the same category id works across all three
     * tables.
     */
    fun getTvs(categoryId: String, order: Int): List<LiveTvStream> = rawTvs(itemsQuery("live_streams", categoryId, order))
    fun getMovies(categoryId: String, order: Int): List<MovieStream> = rawMovies(itemsQuery("movie_streams", categoryId, order))
    fun getSeries(categoryId: String, order: Int): List<SeriesStream> = rawSeries(itemsQuery("series_streams", categoryId, order))

    /**
     * Type 1 is movies, 2 is series, and any other value counts live streams; order 0 is passed
     * because sorting does not change a count.
     */
    private fun countItems(type: Int, categoryId: String): Int = rawCount(itemsQuery(
        when (type) { 1 -> "movie_streams"; 2 -> "series_streams"; else -> "live_streams" }, categoryId, 0, true))

    /**
     * Every category of a type with its lock, the user's own (pseudo) categories first, for
     * parental control.
     */
    fun getCatsParental(type: Int, order: Int = CONSTANTS.ORDER_CATEGORIES_DEFAULT): List<Category> {
        // Runs one count query for each of the four pseudo categories on every call.
        val mine = listOf(
            CONSTANTS.CATEGORY_ID_ALL to "All",
            CONSTANTS.CATEGORY_ID_FAVORITE to "Favorites",
            CONSTANTS.CATEGORY_ID_RECENT_WATCHED to "Continue watching",
            CONSTANTS.CATEGORY_ID_RECENT_ADDED to "Recently added"
        ).map { (id, name) -> Category.newMyCategory(id, name, type).also { it.count = countItems(type, id) } }
        // The type is bound as an argument and locked categories are kept, so parental control can
        // show and toggle them.
        val sort = order.toStringSort()
        val orderBy = if (sort.isBlank()) "" else " ORDER BY $sort"
        return mine + rawCats(SimpleSQLiteQuery("SELECT * FROM category WHERE type = ?$orderBy", arrayOf(type)))
    }

    /** The categories the tabs show: the unlocked ones. */
    fun getCats(type: Int, order: Int): List<Category> = getCatsParental(type, order).filter { !it.isLocked }

    /**
     * Runs one item query per visible category, pseudo ones included, and drops categories whose
     * list comes back empty.
     */
    private fun <T> nested(type: Int, catsOrder: Int, items: (String) -> List<T>) =
        ArrayList(getCats(type, catsOrder).map { it to items(it.categoryId) }.filter { it.second.isNotEmpty() })

    /**
     * Type 3 is live TV; the two orders apply separately to the categories and to the streams
     * inside each.
     */
    fun getTvCatsWithStreams(catsOrder: Int, itemsOrder: Int): ArrayList<Pair<Category, List<LiveTvStream>>> =
        nested(3, catsOrder) { getTvs(it, itemsOrder) }

    fun getMovieCatsWithStreams(catsOrder: Int, itemsOrder: Int): ArrayList<Pair<Category, List<MovieStream>>> =
        nested(1, catsOrder) { getMovies(it, itemsOrder) }

    fun getSeriesCatsWithStreams(catsOrder: Int, itemsOrder: Int): ArrayList<Pair<Category, List<SeriesStream>>> =
        nested(2, catsOrder) { getSeries(it, itemsOrder) }
}
