/*
 * Exercises the browsing screens under Robolectric against the local database. Each test seeds
 * categories and streams through dao, opens MainActivity on a tab or a category screen, then polls
 * the main looper until background queries have filled the lists. Rows are bound only once laid
 * out, so layoutTall gives lists room for every row before their children are read or tapped.
 * scrolled fires the window's scroll listeners by reflection to drive the nested tab's paging.
 * Taps are checked through the next started activity, sheets through the fragment manager by tag,
 * and marks through later dao queries.
 */
package com.galvalio.x9xtream.home

import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galvalio.x9xtream.App
import com.galvalio.x9xtream.CONSTANTS
import com.galvalio.x9xtream.R
import com.galvalio.x9xtream.database.Category
import com.galvalio.x9xtream.database.LocalDb
import com.galvalio.x9xtream.database.EPGProgram
import com.galvalio.x9xtream.database.MovieStream
import com.galvalio.x9xtream.database.Playlist
import com.galvalio.x9xtream.database.SeriesStream
import com.galvalio.x9xtream.downloaded.DownloadedActivity
import com.galvalio.x9xtream.home.adapters.MoreItemsSheet
import com.galvalio.x9xtream.home.adapters.TvsAdapter
import com.galvalio.x9xtream.database.LiveTvStream
import com.galvalio.x9xtream.infos.M3UItemInfoActivity
import com.galvalio.x9xtream.infos.MovieCategoryInfoActivity
import com.galvalio.x9xtream.infos.MovieInfoActivity
import com.galvalio.x9xtream.infos.SeriesCategoryInfoActivity
import com.galvalio.x9xtream.infos.SeriesInfoActivity
import com.galvalio.x9xtream.infos.TvsCategoryInfoActivity
import com.galvalio.x9xtream.vionPlayer.TVPlayerActivity
import com.galvalio.x9xtream.infos.PlaylistInfoActivity
import com.galvalio.x9xtream.OfflineSheet
import com.galvalio.x9xtream.radio.Country
import com.galvalio.x9xtream.radio.StationsActivity
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BrowsingTest {
    /**
     * Read again on each access rather than stored in the instance.
     */
    private val ctx get() = RuntimeEnvironment.getApplication()
    private val dao get() = LocalDb.dao(ctx)

    private fun cat(id: String) = Category().apply { categoryId = id; categoryName = "Cat $id" }
    private fun movie(name: String, catId: String, added: Long = 0) =
        MovieStream().apply { this.name = name; categoryId = catId; this.added = added }

    /** Main-looper work is run until the background queries have landed. */
    private fun waitUntil(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        // Unlike the download tests' waitFor, the condition is checked right after each idle, and
        // a timeout throws AssertionError "timed out".
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    /** Categories 1..n, category i holding i movies, as the refresh stores them. */
    private fun seedMovies(n: Int) = runBlocking(Dispatchers.IO) {
        val cats = (1..n).map { cat("$it") }
        // Movie j of category i is named mi_j with added = j, so n categories hold n(n+1)/2
        // movies: seedMovies(3) stores 6 and seedMovies(10) stores 55.
        dao.replaceMovies(cats, cats.flatMap { c -> (1..c.categoryId.toInt()).map { movie("m${c.categoryId}_$it", c.categoryId, it.toLong()) } })
    }

    @Before
    fun setUp() {
        // Every test starts with this playlist and the flat movies tab; tests that need nesting or
        // another playlist change them afterwards.
        App.playlist = Playlist(1, "p", "u", "pw", "http://localhost", "", 1, true)
        App.prefsX!!.moviesNested = false
    }

    /**
     * Selecting the bottom-nav item and then idling lets that tab's fragment transaction run
     * before the caller looks the tab up.
     */
    private fun openTab(item: Int): MainActivity {
        val act = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        act.binding.btmNav.selectedItemId = item
        shadowOf(Looper.getMainLooper()).idle()
        return act
    }

    /** Lays a view out tall enough for every row, as a long screen would. */
    private fun layoutTall(v: View) {
        // An exact height of 100,000 px leaves room for every row, so the RecyclerView binds all
        // of them as children.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100_000, View.MeasureSpec.EXACTLY))
        v.layout(0, 0, 1080, 100_000)
    }

    /** What the window does after a scroll: tell the scroll listeners. */
    private fun scrolled(v: View) = ViewTreeObserver::class.java.getDeclaredMethod("dispatchOnScrollChanged")
        .run { isAccessible = true; invoke(v.viewTreeObserver) }

    /**
     * Reads one TextView from each attached child in order; rows that are not laid out are
     * missing, so callers lay the list out first.
     */
    private fun RecyclerView.texts(id: Int) = (0 until childCount).map { getChildAt(it).findViewById<TextView>(id).text.toString() }

    /**
     * Locks category 2 and expects the tab to drop it while keeping the pseudo categories.
     */
    @Test
    fun tabListsCategoriesWithCountsAndLeavesLockedOut() {
        seedMovies(3)
        runBlocking(Dispatchers.IO) { dao.update(dao.getCats(1, 1).first { it.categoryId == "2" }.also { it.isLocked = true }) }
        val act = openTab(R.id.item_movies)
        val rv = act.findViewById<RecyclerView>(R.id.recycler_view)!!
        waitUntil { (rv.adapter?.itemCount ?: 0) > 0 }
        layoutTall(rv)
        val names = rv.texts(R.id.tv_name)
        // Pseudo categories first, then the unlocked real ones.
        assertEquals(listOf("All", "Favorites", "Continue watching", "Recently added", "Cat 1", "Cat 3"), names)
        // All and Recently added count all 6 seeded movies, including the locked category's 2;
        // Favorites and Continue watching are empty; Cat 1 and Cat 3 hold 1 and 3.
        assertEquals(listOf("6", "0", "0", "6", "1", "3"), rv.texts(R.id.tv_count))

        // Child 5 is Cat 3, after the four pseudo rows and Cat 1.
        rv.getChildAt(5).performClick()
        val next = shadowOf(act).nextStartedActivity
        assertEquals(MovieCategoryInfoActivity::class.java.name, next.component!!.className)
        // The category travels in the extras and is read back with Category.fromBundle.
        assertEquals("3", Category.fromBundle(next.extras)!!.categoryId)
    }

    /**
     * One category gives the 4 pseudo rows plus Cat 1, which is 5 rows; after reseeding two
     * categories, the broadcast must bring the count to 6.
     */
    @Test
    fun refreshBroadcastReloadsTheShownTab() {
        seedMovies(1)
        val act = openTab(R.id.item_movies)
        waitUntil { act.findViewById<RecyclerView>(R.id.recycler_view).adapter?.itemCount == 5 }
        seedMovies(2)
        // setPackage keeps the broadcast to the app's own receivers.
        ctx.sendBroadcast(android.content.Intent(CONSTANTS.ACTION_REFRESH).setPackage(ctx.packageName))
        waitUntil { act.findViewById<RecyclerView>(R.id.recycler_view).adapter?.itemCount == 6 }
    }

    /** The movies tab, nested, over 10 categories, once its first rows are in. */
    private fun openNestedMovies(): Pair<MainActivity, MoviesFragment> {
        seedMovies(10)
        // The preference is set before the tab is opened.
        App.prefsX!!.moviesNested = true
        val act = openTab(R.id.item_movies)
        val fragment = act.supportFragmentManager.findFragmentById(R.id.container) as MoviesFragment
        waitUntil { fragment.binding.nestedContainer.childCount > 0 }
        return act to fragment
    }

    /**
     * Rows are added four at a time: 4 on open, and 8 after one scroll that reaches the bottom.
     */
    @Test
    fun nestedTabLoadsFourRowsThenFourMoreOnScroll() {
        val (_, fragment) = openNestedMovies()
        val container = fragment.binding.nestedContainer
        assertEquals(4, container.childCount)
        val sv = fragment.binding.nestedScrollview
        // A viewport taller than the rows puts the bottom in view.
        layoutTall(sv)
        scrolled(sv)
        assertEquals(8, container.childCount)
        // "All" and "Recently added" have items too: 12 rows in all, the next scroll adds the last 4.
        scrolled(sv)
        // Two more dispatches end at 12, the full count.
        scrolled(sv)
        assertEquals(12, container.childCount)
    }

    /**
     * Once another tab is shown, a scroll of the window must not add rows to the hidden nested
     * movies tab.
     */
    @Test
    fun nestedTabLeftForAnotherNoLongerLoadsOnTheWindowsScrolls() {
        val (act, fragment) = openNestedMovies()
        val container = fragment.binding.nestedContainer
        assertEquals(4, container.childCount)
        layoutTall(fragment.binding.nestedScrollview)
        act.binding.btmNav.selectedItemId = R.id.item_series
        shadowOf(Looper.getMainLooper()).idle()
        // The dispatch goes to the decor view's observer, which the whole window shares.
        scrolled(act.window.decorView)
        // Nothing was loaded: still 4 rows, and lastLoadedIndex is 3, the zero-based index of the
        // fourth row.
        assertEquals(listOf(4, 3), listOf(container.childCount, fragment.lastLoadedIndex))
    }

    @Test
    fun categoryScreenListsItemsAndSwitchesCategory() {
        seedMovies(3)
        val intent = android.content.Intent(ctx, MovieCategoryInfoActivity::class.java).putExtras(cat("3").toBundle())
        val act = Robolectric.buildActivity(MovieCategoryInfoActivity::class.java, intent).setup().get()
        val rv = act.binding.recyclerView
        waitUntil { rv.adapter!!.itemCount == 3 }
        assertEquals("Cat 3", act.binding.tvTitle.text.toString())

        act.binding.tvTitle.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = act.supportFragmentManager.findFragmentByTag("cats") as EmbedSheet
        val cats = sheet.binding.rvCats
        // The sheet lists 7 entries: the 4 pseudo categories plus Cat 1 to Cat 3.
        waitUntil { cats.adapter!!.itemCount == 7 }
        // Entries are laid out, then matched on "Cat 1 " with its trailing space, since each
        // entry's name text holds more after the category name.
        layoutTall(cats)
        (0 until cats.childCount).map { cats.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_name).text.startsWith("Cat 1 ") }.performClick()
        // Picking a category switches the screen in place, to the new title and its single movie.
        waitUntil { act.binding.tvTitle.text.toString() == "Cat 1" && rv.adapter!!.itemCount == 1 }
    }

    /**
     * Opens a category screen, waits for count rows, lays them out and taps the first; returns the
     * intent that was started, or null if there was none.
     */
    private fun tapFirst(act: Class<out android.app.Activity>, cat: Category, count: Int): android.content.Intent {
        val a = Robolectric.buildActivity(act, android.content.Intent(ctx, act).putExtras(cat.toBundle())).setup().get()
        val rv = a.findViewById<RecyclerView>(R.id.recycler_view)!!
        waitUntil { rv.adapter!!.itemCount == count }
        layoutTall(rv)
        rv.getChildAt(0).performClick()
        return shadowOf(a).nextStartedActivity
    }

    @Test
    fun channelTapPlaysIt() {
        runBlocking(Dispatchers.IO) {
            dao.replaceTvs(listOf(cat("t")), (1..2).map { n -> LiveTvStream().apply { name = "ch$n"; categoryId = "t" } })
        }
        val next = tapFirst(TvsCategoryInfoActivity::class.java, cat("t"), 2)
        assertEquals(TVPlayerActivity::class.java.name, next.component!!.className)
    }

    /**
     * Only the channel whose epgChannelId matches the program's channelId shows the program, even
     * on a recycled poster.
     */
    @Test
    fun channelPosterShowsOnlyItsOwnProgram() {
        // EPG times are in seconds; the program runs from a minute ago to an hour ahead, so it is
        // current.
        val now = System.currentTimeMillis() / 1000
        runBlocking(Dispatchers.IO) {
            dao.replaceTvs(listOf(cat("t")), listOf(LiveTvStream().apply { name = "guided"; categoryId = "t"; epgChannelId = "g.id" },
                LiveTvStream().apply { name = "unguided"; categoryId = "t" }))
            dao.replaceEPGPrograms(listOf(EPGProgram().apply { start = now - 60; stop = now + 3600; title = "Morning show"; channelId = "g.id" }))
        }
        // The TV tab is opened nested, so its first row holds a RecyclerView of posters.
        App.prefsX!!.tvsNested = true
        val act = openTab(R.id.item_tvs)
        val container = (act.supportFragmentManager.findFragmentById(R.id.container) as TvFragment).binding.nestedContainer
        waitUntil { container.childCount > 0 }
        val rv = container.getChildAt(0).findViewById<RecyclerView>(R.id.recycler_view)!!
        fun program(row: Int) = rv.getChildAt(row).findViewById<TextView>(R.id.tv_program_name)
        // Layout runs on every poll so that rows bound by late results are attached.
        waitUntil { layoutTall(rv); rv.childCount == 2 && program(0).text.toString() == "Morning show" }
        // The same poster, recycled for the channel without a guide, drops the program
        val adapter = rv.adapter as TvsAdapter
        // Reversing the list puts guided at row 1 and unguided at row 0.
        adapter.setList(adapter.list.reversed(), true)
        waitUntil { layoutTall(rv); program(1).text.toString() == "Morning show" && program(1).isShown }
        // The unguided channel's program view is hidden rather than left with the old title.
        assertEquals(View.GONE, program(0).visibility)
    }

    /**
     * Movies open MovieInfoActivity and series open SeriesInfoActivity. Once App.playlist switches
     * to one built with a list.m3u URL, the same movie opens M3UItemInfoActivity instead.
     */
    @Test
    fun posterTapOpensInfoOrM3UInfoByPlaylistType() {
        seedMovies(1)
        runBlocking(Dispatchers.IO) { dao.replaceSeries(listOf(cat("s")), listOf(SeriesStream().apply { name = "s1"; categoryId = "s" })) }
        assertEquals(MovieInfoActivity::class.java.name, tapFirst(MovieCategoryInfoActivity::class.java, cat("1"), 1).component!!.className)
        assertEquals(SeriesInfoActivity::class.java.name, tapFirst(SeriesCategoryInfoActivity::class.java, cat("s"), 1).component!!.className)
        App.playlist = Playlist(2, "m3u", "", "", "", "http://localhost/list.m3u", 2, true)
        assertEquals(M3UItemInfoActivity::class.java.name, tapFirst(MovieCategoryInfoActivity::class.java, cat("1"), 1).component!!.className)

        // A tap between a refresh and the next layout finds no row, and opens nothing
        val series = Robolectric.buildActivity(SeriesCategoryInfoActivity::class.java, android.content.Intent(ctx, SeriesCategoryInfoActivity::class.java).putExtras(cat("s").toBundle())).setup().get()
        waitUntil { series.adapter.itemCount == 1 }
        layoutTall(series.binding.recyclerView)
        series.adapter.setList(series.adapter.list.toList(), true)
        series.binding.recyclerView.getChildAt(0).performClick()
        assertEquals(null, shadowOf(series).nextStartedActivity)
    }

    /**
     * Two updates in a row must end with the second: showing 1 item and then 2 items must leave 2.
     */
    @Test
    fun quickUpdatesLandInOrder() {
        seedMovies(3)
        val movies = Robolectric.buildActivity(MovieCategoryInfoActivity::class.java, android.content.Intent(ctx, MovieCategoryInfoActivity::class.java).putExtras(cat("3").toBundle())).setup().get()
        val rv = movies.binding.recyclerView
        waitUntil { rv.adapter!!.itemCount == 3 }
        layoutTall(rv)
        val shown = movies.adapter.list.toList()
        movies.adapter.setList(shown.take(1))
        movies.adapter.setList(shown.take(2))
        waitUntil { movies.adapter.itemCount == 2 }
        // The pause gives any late result from the first update time to arrive, so an out-of-order
        // finish would show 1 row instead of 2.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        layoutTall(rv)
        assertEquals(listOf(shown[0].name, shown[1].name), movies.adapter.list.map { it.name })
        // Both the data and the laid-out children match the later list.
        assertEquals(2, rv.childCount)
    }

    /**
     * Without a category bundle in the intent, the screen finishes during setup.
     */
    @Test
    fun categoryScreenWithoutCategoryFinishes() {
        val act = Robolectric.buildActivity(MovieCategoryInfoActivity::class.java).setup().get()
        assertTrue(act.isFinishing)
    }

    /**
     * A long press opens the more sheet; Favorite and Continue watching each write a mark that
     * later dao queries find.
     */
    @Test
    fun longPressMarksFavouriteAndContinueWatching() {
        seedMovies(1)
        val intent = android.content.Intent(ctx, MovieCategoryInfoActivity::class.java).putExtras(cat("1").toBundle())
        val act = Robolectric.buildActivity(MovieCategoryInfoActivity::class.java, intent).setup().get()
        val rv = act.binding.recyclerView
        waitUntil { rv.adapter!!.itemCount == 1 }
        // Lays out and long-presses the first row on each call, so every call opens a fresh sheet,
        // found by the tag "more_sheet".
        fun sheet(): MoreItemsSheet {
            layoutTall(rv)
            rv.getChildAt(0).performLongClick()
            shadowOf(Looper.getMainLooper()).idle()
            return act.supportFragmentManager.findFragmentByTag("more_sheet") as MoreItemsSheet
        }
        sheet().binding.btnFavorite.performClick()
        waitUntil { runBlocking(Dispatchers.IO) { dao.getMovies(CONSTANTS.CATEGORY_ID_FAVORITE, 0) }.size == 1 }
        layoutTall(rv)
        // The row is laid out again so its favourite icon reflects the new state.
        assertEquals(View.VISIBLE, rv.getChildAt(0).findViewById<View>(R.id.iv_favorite).visibility)
        sheet().binding.btnRecentWatch.performClick()
        waitUntil { runBlocking(Dispatchers.IO) { dao.getMovies(CONSTANTS.CATEGORY_ID_RECENT_WATCHED, 0) }.size == 1 }
        // Opened again, the sheet's button offers removal once the movie is in continue watching.
        assertEquals(ctx.getString(R.string.remove_from_continue_watching), sheet().binding.btnRecentWatch.text.toString())
    }

    /**
     * The slider's 4 items match the 3 movies of seedMovies(2) plus the one series.
     */
    @Test
    fun homeShowsRecentlyAddedAndOpensScreens() {
        seedMovies(2)
        runBlocking(Dispatchers.IO) {
            dao.replaceSeries(listOf(cat("s")), listOf(SeriesStream().apply { name = "s1"; categoryId = "s"; added = 9 }))
        }
        val act = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = act.supportFragmentManager.findFragmentById(R.id.container) as HomeFragment
        waitUntil { home.sliderAdapter.count == 4 }
        act.findViewById<View>(R.id.btn_playlist_status).performClick()
        assertEquals(PlaylistInfoActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
        act.findViewById<View>(R.id.btn_radio).performClick()
        val radio = shadowOf(act).nextStartedActivity
        assertEquals(StationsActivity::class.java.name, radio.component!!.className)
        // The radio screen gets a Country whose code is the default locale's country.
        assertEquals(Locale.getDefault().country, Country.fromBundle(radio.extras).iso_3166_1)
    }

    /**
     * With no active network, the home screen shows the offline sheet tagged "offline".
     */
    @Test
    fun offlineShowsSheetThatOpensDownloads() {
        shadowOf(ctx.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val act = controller.get()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = act.supportFragmentManager.findFragmentByTag("offline") as OfflineSheet
        // Back on the screen, still offline: the same sheet, not a second one.
        controller.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, act.supportFragmentManager.fragments.count { it is OfflineSheet })
        sheet.binding.btnSeeDownloads.performClick()
        // The sheet's button leads to DownloadedActivity.
        assertEquals(DownloadedActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
    }
}
